/*
 * Uses MorphTransition for closing: white to the accent colour, corner radius 16 to 100, with the
 * children fading out.
 */
package com.pelmenex.storysaver.Classes;

/** MorphTransition from the dialog back to the round accent picture. */
public class MorphDialogToFab extends MorphTransition {
    public MorphDialogToFab() {
        super(0xFFFFFFFF, 0xFFE1306C, 16, 100, false);
    }
}
