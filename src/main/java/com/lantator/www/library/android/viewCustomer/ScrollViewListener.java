/*
 * Callback for scroll changes of an ObservableScrollView, giving new and old offsets.
 */
package com.lantator.www.library.android.viewCustomer;

/**
 * 滑动
 */
public interface ScrollViewListener {

    public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy);

}
