package com.zalrevio.musicplayer.others.helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrevio.musicplayer.others.animation.CustomRotateAnimation;

/**
 * Swaps content at once and fades the view in, so the new content is set even if the view is
 * never drawn.
 */
public class TransitionHelper {

    /**
     * Leaves any rotation as it is.
     */
    public static void ImageViewAnimatedChange(Context c, ImageView view, Bitmap newImage) {
        view.setImageBitmap(newImage);
        view.startAnimation(AnimationUtils.loadAnimation(c, android.R.anim.fade_in));
    }

    /**
     * Also resumes the paused rotation after the swap when rotate is true; anim is not touched
     * otherwise and may then be null.
     */
    public static void ImageViewAnimatedChange(Context c, ImageView view, Bitmap newImage, CustomRotateAnimation anim, boolean rotate) {
        ImageViewAnimatedChange(c, view, newImage);
        if (rotate) anim.resume();
    }

    public static void TextViewAnimatedChange(Context c, TextView view, String newText) {
        view.setText(newText);
        view.startAnimation(AnimationUtils.loadAnimation(c, android.R.anim.fade_in));
    }
}
