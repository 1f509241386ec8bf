package com.zalrevio.musicplayer.others.animation;

import android.view.animation.RotateAnimation;
import android.view.animation.Transformation;

/**
 * RotateAnimation that can be frozen and continued. While paused the start time moves along with
 * the clock, so the angle stays where it stopped; resume continues from that angle.
 */
public class CustomRotateAnimation extends RotateAnimation {

    private boolean paused = false;
    /**
     * Time into the current turn when the pause took hold, or -1 until the first paused frame.
     */
    private long elapsedAtPause = -1;

    public CustomRotateAnimation(float fromDegrees, float toDegrees, int pivotXType, float pivotXValue, int pivotYType, float pivotYValue) {
        super(fromDegrees, toDegrees, pivotXType, pivotXValue, pivotYType, pivotYValue);
    }

    @Override
    public boolean getTransformation(long currentTime, Transformation outTransformation) {
        if (paused) {
            if (elapsedAtPause == -1) {
                // Paused before the first frame, the disk stays at the starting angle.
                elapsedAtPause = getStartTime() == START_ON_FIRST_FRAME ? 0 : currentTime - getStartTime();
            }
            setStartTime(currentTime - elapsedAtPause);
        }
        return super.getTransformation(currentTime, outTransformation);
    }

    /**
     * Safe to call repeatedly; a second call keeps the first pause position.
     */
    public void pause() {
        if (!paused) {
            paused = true;
            elapsedAtPause = -1;
        }
    }

    public void resume() {
        paused = false;
    }
}
