// Stand-in for ColorPickerDialogBuilder (com.flask.colorpicker, QuadFlask colour picker), which Maven Central
// does not serve. It builds an AlertDialog with a preview, a row of `density` hue swatches and optional
// lightness and alpha sliders; OK hands the picked colour to the ColorPickerClickListener.
package com.flask.colorpicker.builder;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorSelectedListener;

public class ColorPickerDialogBuilder {

    private final Context context;
    private final AlertDialog.Builder builder;
    private int density = 8;
    private boolean alphaSlider = true;
    private boolean lightnessSlider = true;
    private OnColorSelectedListener onColorSelectedListener;
    // Hue in degrees, lightness (HSV value) 0-100, alpha 0-255.
    private float hue;
    private int lightness = 100;
    private int alpha = 255;
    private View preview;

    private ColorPickerDialogBuilder(Context context) {
        this.context = context;
        builder = new AlertDialog.Builder(context);
    }

    public static ColorPickerDialogBuilder with(Context context) {
        return new ColorPickerDialogBuilder(context);
    }

    public ColorPickerDialogBuilder setTitle(int title) {
        builder.setTitle(title);
        return this;
    }

    /**
     * The wheel type is ignored here, while QuadFlask's builder draws a flower or circle wheel by
     * it; this stub always shows the same swatch row.
     */
    public ColorPickerDialogBuilder wheelType(ColorPickerView.WHEEL_TYPE wheelType) {
        return this;
    }

    public ColorPickerDialogBuilder density(int density) {
        // Here density is the number of hue swatches, not the density of the colour wheel as in
        // QuadFlask's picker.
        this.density = density;
        return this;
    }

    public ColorPickerDialogBuilder setOnColorSelectedListener(OnColorSelectedListener listener) {
        onColorSelectedListener = listener;
        return this;
    }

    public ColorPickerDialogBuilder setPositiveButton(CharSequence text, final ColorPickerClickListener listener) {
        builder.setPositiveButton(text, (dialog, which) -> {
            int color = selectedColor();
            listener.onClick(dialog, color, new Integer[]{color});
        });
        return this;
    }

    public ColorPickerDialogBuilder setNegativeButton(int text, DialogInterface.OnClickListener listener) {
        builder.setNegativeButton(text, listener);
        return this;
    }

    public ColorPickerDialogBuilder showAlphaSlider(boolean show) {
        alphaSlider = show;
        return this;
    }

    public ColorPickerDialogBuilder showLightnessSlider(boolean show) {
        lightnessSlider = show;
        return this;
    }

    public AlertDialog build() {
        int size = (int) (32 * context.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(size / 2, size / 2, size / 2, 0);

        preview = new View(context);
        layout.addView(preview, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, size));

        LinearLayout swatches = new LinearLayout(context);
        for (int i = 0; i < density; i++) {
            final float swatchHue = 360f * i / density;
            View swatch = new View(context);
            swatch.setBackgroundColor(Color.HSVToColor(new float[]{swatchHue, 1f, 1f}));
            swatch.setOnClickListener(v -> {
                hue = swatchHue;
                select();
            });
            swatches.addView(swatch, new LinearLayout.LayoutParams(0, size, 1f));
        }
        layout.addView(swatches);

        if (lightnessSlider)
            layout.addView(slider(100, lightness, value -> lightness = value));
        if (alphaSlider)
            layout.addView(slider(255, alpha, value -> alpha = value));

        preview.setBackgroundColor(selectedColor());
        builder.setView(layout);
        return builder.create();
    }

    private interface SliderTarget {
        void set(int value);
    }

    private SeekBar slider(int max, int value, final SliderTarget target) {
        SeekBar seekBar = new SeekBar(context);
        seekBar.setMax(max);
        seekBar.setProgress(value);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                target.set(progress);
                select();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        return seekBar;
    }

    private void select() {
        int color = selectedColor();
        preview.setBackgroundColor(color);
        if (onColorSelectedListener != null)
            onColorSelectedListener.onColorSelected(color);
    }

    private int selectedColor() {
        // Saturation is always full here, so only hue, lightness and alpha vary, unlike the
        // library's wheel, where the distance from the centre sets saturation.
        return Color.HSVToColor(alpha, new float[]{hue, 1f, lightness / 100f});
    }
}
