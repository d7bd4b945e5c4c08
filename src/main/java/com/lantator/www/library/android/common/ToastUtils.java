/*
 * Shows toasts. Both show overloads use LENGTH_LONG, and showShort uses LENGTH_SHORT with a string
 * resource only. Each call makes a new Toast, so rapid calls queue up.
 */
package com.lantator.www.library.android.common;

import android.content.Context;
import android.widget.Toast;

/**
 * 提示信息
 */
public class ToastUtils {

    public static void show(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_LONG).show();
    }

    public static void show(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }

    public static void showShort(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }
}
