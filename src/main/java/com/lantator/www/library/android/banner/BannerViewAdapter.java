/*
 * Builds banner pages on demand for the pager. getCount reports the page count, instantiateItem
 * maps each pager position back to a list index, loads that entry's image into a new full-size
 * ImageView and sends taps to jumpTo, and destroyItem removes that same view again. The list and
 * scale type are fixed in the constructor.
 */
package com.lantator.www.library.android.banner;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lantator.www.library.android.image.ImageLoaderUtils;

import java.util.List;

/**
 * 轮播图适配器: one ImageView per page. With more than one item the pages repeat without end
 * (page position % size), so BannerView can start at size * 100 and swipe both ways.
 */
public abstract class BannerViewAdapter<T extends BannerBean> extends PagerAdapter {

    private Context context;
    private List<T> list;
    private ImageView.ScaleType scaleType;

    public BannerViewAdapter(Context context, List<T> list, ImageView.ScaleType scaleType) {
        this.context = context;
        this.list = list;
        this.scaleType = scaleType;
    }

    /**
     * 点击第position个轮播图 (index in the list)
     */
    public abstract void jumpTo(int position);

    @Override
    public int getCount() {
        int size = list == null ? 0 : list.size();
        // Zero or one item gives a plain count, so a single banner cannot be swiped; two or more
        // give Integer.MAX_VALUE, and the modulo in instantiateItem keeps cycling through the
        // list.
        return size > 1 ? Integer.MAX_VALUE : size;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Worked example: with 3 items, page 301 maps to index 2. An empty list never reaches here
        // because getCount returns 0.
        final int index = position % list.size();
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(scaleType);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        ImageLoaderUtils.load(imageView, list.get(index).getImageUrl());
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The captured index, not the page position, is what jumpTo receives.
                jumpTo(index);
            }
        });
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
