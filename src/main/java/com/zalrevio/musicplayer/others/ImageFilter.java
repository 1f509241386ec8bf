package com.zalrevio.musicplayer.others;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

public class ImageFilter {

    /**
     * In-memory copy of the "Color Background" preference. Set at launch and by the settings
     * switch.
     */
    public static boolean colorBack;

    /**
     * Returns a new bitmap of the same size with color painted over the non-transparent pixels
     * (SRC_ATOP, as ImageView.setColorFilter(int) does). The source may be immutable and is left
     * unchanged.
     */
    public static Bitmap tintImage(Bitmap bitmap, int color) {
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
        new Canvas(result).drawBitmap(bitmap, 0, 0, paint);
        return result;
    }
}
