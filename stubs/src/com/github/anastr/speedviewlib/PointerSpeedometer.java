// Stand-in for the SpeedView library (com.github.anastr.speedviewlib, not served): PointerSpeedometer, drawn as
// the plain Gauge stand-in.
package com.github.anastr.speedviewlib;

import android.content.Context;
import android.util.AttributeSet;

public class PointerSpeedometer extends Gauge {

    public PointerSpeedometer(Context context) {
        super(context);
    }

    public PointerSpeedometer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
