/*
 * Maps an integer code to a new TimeInterpolator instance.
 */
package com.selrovio.backpackr.custom_views.expandablelayout;

import android.animation.TimeInterpolator;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;

public class Utils {

    /**
     * This is the only named code; any other integer passed to createInterpolator falls back to
     * linear.
     */
    public static final int ACCELERATE_DECELERATE_INTERPOLATOR = 0;

    /**
     * 0 gives an accelerate-decelerate curve; any other value a linear one.
     */
    public static TimeInterpolator createInterpolator(int interpolatorType) {
        if (interpolatorType == ACCELERATE_DECELERATE_INTERPOLATOR) {
            return new AccelerateDecelerateInterpolator();
        }
        return new LinearInterpolator();
    }
}
