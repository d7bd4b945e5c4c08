/*
 * Hides or shows the soft keyboard through InputMethodManager. Hiding needs a window token, which
 * the one-argument close takes from the focused view or else the decor view. Showing waits 300 ms,
 * then focuses the view and asks for the keyboard.
 */
package com.lantator.www.library.android.common;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 软键盘开关
 */
public class KeyboardUtils {

    /**
     * 关闭软键盘 of the focused view (or the window).
     */
    public static void close(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view == null) {
            // Without a focused view, the decor view still carries the window's token, so hiding
            // still works.
            view = activity.getWindow().getDecorView();
        }
        close(activity, view);
    }

    public static void close(Activity activity, View view) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // A null InputMethodManager is skipped silently, so the call has no effect.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * 延时打开软键盘 for view, once it has been laid out.
     */
    public static void openDelay(final Context context, final View view) {
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Focus is requested first because the keyboard is shown for the view that holds
                // focus.
                view.requestFocus();
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        }, 300);
    }
}
