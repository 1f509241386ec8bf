// Stand-in for ColorPickerView (com.flask.colorpicker, QuadFlask colour picker), which Maven Central does not
// serve. Only its WHEEL_TYPE enum is used; the stand-in dialog shows the same swatch row for either type.
package com.flask.colorpicker;

public class ColorPickerView {

    public enum WHEEL_TYPE {
        FLOWER, CIRCLE
    }
}
