// Stand-in for com.flask.colorpicker.OnColorSelectedListener (QuadFlask colour picker, not served by Maven Central).
package com.flask.colorpicker;

public interface OnColorSelectedListener {
    void onColorSelected(int selectedColor);
}
