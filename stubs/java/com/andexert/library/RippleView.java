// Stand-in for RippleView (com.andexert.library, RippleEffect library). The served 1.3 release has no
// setDirectRippleColor(int), which the adapters call, so this small version is used instead.
// A tap (performClick) runs the click listener, draws a short growing circle in the ripple colour from
// the touch point, and when it has finished calls the OnRippleCompleteListener.
package com.andexert.library;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class RippleView extends RelativeLayout {

    public interface OnRippleCompleteListener {
        void onComplete(RippleView rippleView);
    }

    private static final int DURATION = 200;
    private static final int FRAME = 16;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnRippleCompleteListener onCompletionListener;
    private float x = -1, y = -1;
    private long startTime;
    private boolean animating;

    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            invalidate();
            if (SystemClock.uptimeMillis() - startTime < DURATION) {
                handler.postDelayed(this, FRAME);
            } else {
                animating = false;
                x = y = -1;
                if (onCompletionListener != null)
                    onCompletionListener.onComplete(RippleView.this);
            }
        }
    };

    public RippleView(Context context) {
        this(context, null);
    }

    public RippleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        setClickable(true);
        paint.setColor(0x33FFFFFF);
    }

    /** Takes a colour value (not a resource id); the ripple is drawn with it partly transparent. */
    public void setDirectRippleColor(int color) {
        paint.setColor((color & 0x00FFFFFF) | 0x55000000);
    }

    public void setOnRippleCompleteListener(OnRippleCompleteListener listener) {
        onCompletionListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The ripple starts where the row was touched; a click without a touch starts it in the middle.
        x = event.getX();
        y = event.getY();
        return super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        if (!animating) {
            animating = true;
            startTime = SystemClock.uptimeMillis();
            handler.postDelayed(frame, FRAME);
        }
        return handled;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (animating) {
            float fraction = Math.min(1f, (SystemClock.uptimeMillis() - startTime) / (float) DURATION);
            float cx = x < 0 ? getWidth() / 2f : x;
            float cy = y < 0 ? getHeight() / 2f : y;
            float radius = (float) Math.hypot(Math.max(cx, getWidth() - cx), Math.max(cy, getHeight() - cy));
            canvas.drawCircle(cx, cy, radius * fraction, paint);
        }
    }
}
