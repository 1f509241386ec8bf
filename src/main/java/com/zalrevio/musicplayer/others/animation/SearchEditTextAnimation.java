/*
 * Widens or narrows a view by rewriting its layout width on each frame and requesting a new
 * layout.
 */
package com.zalrevio.musicplayer.others.animation;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Changes a view's layout width from its current width to targetWidth (px) over the duration.
 */
public class SearchEditTextAnimation extends Animation {

    private final View view;
    private final int startWidth;
    private final int targetWidth;

    public SearchEditTextAnimation(View view, int targetWidth) {
        this.view = view;
        this.targetWidth = targetWidth;
        // The start width is read once, here, so the view must already be laid out or the
        // animation starts from 0.
        this.startWidth = view.getWidth();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // For example, from 100 px to 300 px at interpolatedTime 0.5 the width is 100 + 200 × 0.5
        // = 200 px.
        view.getLayoutParams().width = (int) (startWidth + (targetWidth - startWidth) * interpolatedTime);
        view.requestLayout();
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
