// Stand-in for SeekBarCompat (app.minimize.com:seek-bar-compat), which Maven Central does not serve.
// An AppCompatSeekBar whose progress and thumb can be tinted with a colour.
package app.minimize.com.seek_bar_compat;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSeekBar;

public class SeekBarCompat extends AppCompatSeekBar {

    public SeekBarCompat(Context context) {
        super(context);
    }

    public SeekBarCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Tints the filled part of the bar (the progress layer, or the whole drawable if it has none). */
    public void setProgressColor(int color) {
        Drawable drawable = getProgressDrawable();
        if (drawable != null)
            drawable = drawable.mutate();
        if (drawable instanceof LayerDrawable) {
            Drawable progress = ((LayerDrawable) drawable).findDrawableByLayerId(android.R.id.progress);
            if (progress != null)
                drawable = progress;
        }
        if (drawable != null)
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        invalidate();
    }

    public void setThumbColor(int color) {
        Drawable thumb = getThumb();
        if (thumb != null)
            thumb.mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        invalidate();
    }
}
