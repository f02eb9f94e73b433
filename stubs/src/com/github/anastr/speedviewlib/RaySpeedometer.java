// Stand-in for the SpeedView library (com.github.anastr.speedviewlib, not served): RaySpeedometer, drawn as
// the plain Gauge stand-in.
package com.github.anastr.speedviewlib;

import android.content.Context;
import android.util.AttributeSet;

public class RaySpeedometer extends Gauge {

    public RaySpeedometer(Context context) {
        super(context);
    }

    public RaySpeedometer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
