/*
 * A ViewPager subclass that only passes the XML-inflation constructor through, so it acts as a
 * plain ViewPager.
 */
package com.lantator.www.library.android.banner;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 轮播图的ViewPager
 */
public class CustomViewPager extends ViewPager {

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
