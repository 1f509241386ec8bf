package com.zalrevio.musicplayer.others.helpers;

import android.graphics.Color;

public class ColorHelper {

    /**
     * Divides each RGB channel by factor and keeps the alpha. With factor 2, 0xFF8040C0 becomes
     * 0xFF402060.
     */
    public static int darkerColor(int color, float factor) {
        return Color.argb(Color.alpha(color),
                (int) (Color.red(color) / factor),
                (int) (Color.green(color) / factor),
                (int) (Color.blue(color) / factor));
    }

    /**
     * The same colour at half opacity (alpha 0x80), for panel backgrounds.
     */
    public static int halfTransparentColor(int color) {
        return Color.argb(0x80, Color.red(color), Color.green(color), Color.blue(color));
    }
}
