/*
 * Writes debug and error messages to the Android log under one tag, but only when the app reports
 * debug mode.
 */
package com.lantator.www.buyer.android.utils;

import android.util.Log;

import com.lantator.www.buyer.android.BuyerApp;

public class Logger {

    /**
     * Read once when the class loads, so a later change to the app's debug flag is not seen.
     */
    private static boolean isDebug = BuyerApp.getInstance().isDebug();

    public static void e(String msg) {
        if (isDebug) {
            Log.e("lantatorBuyer", msg);
        }
    }

    public static void d(String msg) {
        if (isDebug) {
            Log.d("lantatorBuyer", msg);
        }
    }

}
