// Stand-in for the SpeedView library (com.github.anastr.speedviewlib, not served): ImageLinearGauge, drawn as
// the plain Gauge stand-in.
package com.github.anastr.speedviewlib;

import android.content.Context;
import android.util.AttributeSet;

public class ImageLinearGauge extends Gauge {

    public ImageLinearGauge(Context context) {
        super(context);
    }

    public ImageLinearGauge(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
