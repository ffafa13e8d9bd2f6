/*
 * Reads the screen's width and height in pixels from the context's current display metrics.
 */
package com.welverel.yuemimi.util;

import android.content.Context;

public class DensityUtils {

    public static int SCREEN_WIDTH(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int SCREEN_HEIGHT(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
