/*
 * Takes the bounds animator that ChangeBounds builds and plays it together with colour and
 * corner-radius animators on a new GradientDrawable, which becomes the target's background. If the
 * target is a ViewGroup, its children's alpha is animated separately through ViewPropertyAnimator.
 * Those child fades start at once and are not part of the returned set. Subclasses fix the
 * colours, radii and fade direction for each way.
 */
package com.pelmenex.storysaver.Classes;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.drawable.GradientDrawable;
import android.transition.ChangeBounds;
import android.transition.TransitionValues;
import android.view.View;
import android.view.ViewGroup;

/**
 * Moves and resizes the target like ChangeBounds while its background goes from the start colour
 * and corner radius to the end ones; when showing, the target's children fade in, else out.
 */
public class MorphTransition extends ChangeBounds {
    /**
     * Colours are ARGB ints; radii are pixels, because GradientDrawable.setCornerRadius takes
     * pixels.
     */
    private final int startColor, endColor, startCornerRadius, endCornerRadius;
    private final boolean isShowViewGroup;

    public MorphTransition(int startColor, int endColor, int startCornerRadius, int endCornerRadius, boolean isShowViewGroup) {
        this.startColor = startColor;
        this.endColor = endColor;
        this.startCornerRadius = startCornerRadius;
        this.endCornerRadius = endCornerRadius;
        this.isShowViewGroup = isShowViewGroup;
    }

    @Override
    public Animator createAnimator(ViewGroup sceneRoot, TransitionValues startValues, TransitionValues endValues) {
        Animator changeBounds = super.createAnimator(sceneRoot, startValues, endValues);
        // ChangeBounds returns null when the bounds did not change, and returning null means this
        // view gets no animation at all.
        if (startValues == null || endValues == null || changeBounds == null) {
            return null;
        }
        GradientDrawable background = new GradientDrawable();
        background.setColor(startColor);
        background.setCornerRadius(startCornerRadius);
        // Replaces whatever background the end view had for the rest of its life, not only during
        // the transition.
        endValues.view.setBackground(background);

        AnimatorSet morph = new AnimatorSet();
        morph.playTogether(changeBounds,
                ObjectAnimator.ofArgb(background, "color", startColor, endColor),
                ObjectAnimator.ofFloat(background, "cornerRadius", startCornerRadius, endCornerRadius));
        if (endValues.view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) endValues.view;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                View child = viewGroup.getChildAt(i);
                // The starting alpha is set first, so a fade-in begins from invisible even if the
                // child was visible.
                child.setAlpha(isShowViewGroup ? 0f : 1f);
                // getDuration() is -1 when no duration was set, so the fade then falls back to 300
                // ms.
                child.animate().alpha(isShowViewGroup ? 1f : 0f).setDuration(getDuration() < 0 ? 300 : getDuration());
            }
        }
        return morph;
    }
}
