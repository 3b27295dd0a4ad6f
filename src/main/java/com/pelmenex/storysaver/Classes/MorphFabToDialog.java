/*
 * Uses MorphTransition for opening: the accent colour to white, corner radius 100 to 16, with the
 * children fading in.
 */
package com.pelmenex.storysaver.Classes;

/** MorphTransition from the round accent picture to the dialog. */
public class MorphFabToDialog extends MorphTransition {
    public MorphFabToDialog() {
        super(0xFFE1306C, 0xFFFFFFFF, 100, 16, true);
    }
}
