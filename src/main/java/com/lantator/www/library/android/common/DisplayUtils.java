/*
 * Converts dp to pixels with the current screen density, and stores the screen width in a static
 * field once an activity reports it; screenWidth stays 0 until getPixelDisplayMetricsII runs.
 */
package com.lantator.www.library.android.common;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸与单位换算
 */
public class DisplayUtils {

    /** 屏幕宽度(px), filled by getPixelDisplayMetricsII */
    public static int screenWidth;

    public static int dp2px(Context context, int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to the nearest pixel: 3dp at density 1.5 is 4.5, plus 0.5 gives 5,
        // where plain truncation would give 4.
        return (int) (dp * density + 0.5f);
    }

    /**
     * Reads the activity's display width in pixels into screenWidth.
     */
    public static void getPixelDisplayMetricsII(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
    }
}
