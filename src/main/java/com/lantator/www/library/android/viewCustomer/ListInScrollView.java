/*
 * Measures the list with an AT_MOST height so large that ListView measures every row, leaving the
 * scrolling to a surrounding ScrollView.
 */
package com.lantator.www.library.android.viewCustomer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 可放在ScrollView中的ListView: it measures tall enough to show every row.
 */
public class ListInScrollView extends ListView {

    public ListInScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The shift by 2 keeps the size within the bits a MeasureSpec can hold, since its top two
        // bits carry the mode.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
