/*
 * Second guide page that skips the base class's slide animation and instead plays the guide_items
 * animation on two item views each time the page resumes, starting them 200 ms apart.
 */
package com.lantator.www.buyer.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.lantator.www.buyer.android.R;

/**
 * 第二次引导图Fragment
 */
public class SecondGuideFragment extends BaseGuideFragment {

    /**
     * 需要添加动画的视图
     */
    private int[] mAnimationViewIds = {
            R.id.guide_item_1,
            R.id.guide_item_2
    };
    /**
     * Set in onCreateView and read in onResume to find the views to animate.
     */
    private View mainView;

    /**
     * 动画时长
     */
    final long ANIMATION_DURATION = 500;

    /**
     * 需要延时的动画的时长
     */
    final long ANIMATION_OFFSET = 200;


    public SecondGuideFragment() {
    }

    @Override
    public int[] getChildViewIds() {
        // 不需要执行父类的滑动动画
        return new int[0];
    }

    @Override
    public int getRootViewId() {
        return R.id.layout_guide_second;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.fragment_guide_second, container, false);
        return mainView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // For item i the offset is i × 200 ms, so item 1 runs from 0 to 500 ms and item 2 from 200
        // to 700 ms. fillAfter keeps each item at its final frame, and each view is made visible
        // right after its animation starts.
        for (int i = 0; i < mAnimationViewIds.length; i++) {
            Animation alphaAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.guide_items);
            // 设置动画的时长
            alphaAnim.setDuration(ANIMATION_DURATION);
            // 设置动画的延时
            alphaAnim.setStartOffset(i * ANIMATION_OFFSET);
            // 设置动画结束后不跳到开始的状态
            alphaAnim.setFillAfter(true);
            // 开始动画
            mainView.findViewById(mAnimationViewIds[i]).startAnimation(alphaAnim);
            // 动画开始，设置可见
            mainView.findViewById(mAnimationViewIds[i]).setVisibility(View.VISIBLE);
        }
    }

}
