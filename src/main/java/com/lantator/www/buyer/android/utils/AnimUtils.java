/*
 * Plays the add-to-cart flight: a cart badge image is pinned at the start point on a transparent
 * full-window layer attached to the activity's decor view. It is then moved to the end point by
 * two translations run together, linear on X and cubic on Y, so the path curves. createAnimLayout
 * must run before addViewToAnimLayout, since the margins set there are LinearLayout params for
 * that layer. When the 500 ms set ends, the image is hidden, the layer is removed on a later pass
 * and the badge views are refreshed from CartUtils.getCartCount.
 */
package com.lantator.www.buyer.android.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lantator.www.buyer.android.R;
import com.lantator.www.buyer.android.base.BaseActivity;

/**
 * 抛物线工具类
 */
public class AnimUtils {

    /**
     * 加入购物车动画
     * @param startLocation     动画开始地址
     * @param endLocation       动画结束地址
     * @param activity          上下文对象
     * @param bgView            购物车背景
     * @param textView          展示加入购物车次数的控件
     * @param layoutView        顶部工具栏正下方的区域（用于切换购物车背景），可为null
     */
    public static void setAddCartAnim(final BaseActivity activity, int[] startLocation, int[] endLocation, final ImageView bgView, final TextView textView, final View layoutView) {
        // 在Activity布局文件(根布局)中添加一个LinearLayout(上层布局)，以保证动画View在其他View上层
        final ViewGroup animMaskLayout = createAnimLayout(activity);
        // 创建加入购物车动画View
        final ImageView imageView = new ImageView(activity);
        // The badge background is what flies; addViewToAnimLayout also reads this drawable's
        // intrinsic height to size the bottom margin.
        imageView.setBackgroundResource(R.mipmap.cart_num_bg);
        imageView.setAdjustViewBounds(true);
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // Added with default params first; addViewToAnimLayout then replaces them with margins
        // that place it at the start point.
        animMaskLayout.addView(imageView);
        // 添加root布局并调整位置
        final View animView = addViewToAnimLayout(activity, animMaskLayout, imageView, startLocation);
        // 计算动画的X轴与Y轴距离
        int endXDelta = endLocation[0] - startLocation[0];
        int endYDelta = endLocation[1] - startLocation[1];
        // 获取窗口的高与宽的一半
        int height = activity.getWindowManager().getDefaultDisplay().getHeight() / 2;
        int width = activity.getWindowManager().getDefaultDisplay().getWidth() / 2;
        // 创建加入购车环绕动画
        // 创建动画集，第一个参数表示是否需要共享动画插入器，如果是true则表示所有的子动画都可以使用当前动画的属性
        AnimationSet set = new AnimationSet(false);
        // 创建X轴平移动画
        TranslateAnimation animationHorizontal = new TranslateAnimation(0, endXDelta, 0, 0);
        animationHorizontal.setInterpolator(new LinearInterpolator());
        animationHorizontal.setRepeatCount(0);
        animationHorizontal.setFillAfter(true);
        // 创建Y轴平移动画
        TranslateAnimation animationVertical = new TranslateAnimation(0, 0, 0, endYDelta);
        // Type 2 is cubic: at half the duration Y has covered 0.5³ = 0.125 of its offset, so with
        // -680 it has risen only 85 px while X is already at 250; most vertical travel comes late.
        MyInterpolator interpolator = new MyInterpolator(2);
        animationVertical.setInterpolator(interpolator);
        animationVertical.setRepeatCount(0);
        animationHorizontal.setFillAfter(true);
        set.setFillAfter(false);
        set.addAnimation(animationVertical);
        set.addAnimation(animationHorizontal);
        // 设置动画执行的时间
        set.setDuration(500);
        // 开始动画
        animView.startAnimation(set);
        // 动画监听器，主要用于动画播放完毕后调用后续的逻辑
        set.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                imageView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                imageView.setVisibility(View.GONE);
                // The layer leaves the decor view once the flight ends (posted: not while it draws).
                animMaskLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        ((ViewGroup) animMaskLayout.getParent()).removeView(animMaskLayout);
                    }
                });
                // The count is read when the flight ends, so the cart change the caller made
                // already shows; it is the sum of all quantities, not the number of products.
                Integer count = CartUtils.getCartCount();
                if(count > 0) {
                    bgView.setVisibility(View.VISIBLE);
                    textView.setVisibility(View.VISIBLE);
                    if(layoutView != null) {
                        layoutView.setBackgroundResource(R.drawable.cart_full_selector);
                    }

                    //如果数量大于99显示99+
                    if(count > 99) {
                        textView.setText(activity.getString(R.string.num_too_much));
                        textView.setTextSize(5);
                    } else {
                        textView.setText(String.valueOf(count));
                        textView.setTextSize(10);
                    }
                } else {
                    // INVISIBLE rather than GONE keeps the badge's space, so the surrounding
                    // layout does not shift.
                    bgView.setVisibility(View.INVISIBLE);
                    textView.setVisibility(View.INVISIBLE);
                    if(layoutView != null) {
                        layoutView.setBackgroundResource(R.drawable.cart_none_selector);
                    }
                }
            }
        });
    }

    /**
     * 创建动画层
     * @param activity
     * @return
     */
    private static ViewGroup createAnimLayout(Activity activity) {
        // The layer is added to the decor view, so it draws above the activity content. Each call
        // adds a layer, which the animation's end removes.
        ViewGroup rootView = (ViewGroup)activity.getWindow().getDecorView();
        LinearLayout animLayout = new LinearLayout(activity);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        animLayout.setLayoutParams(lp);
        animLayout.setId(Integer.MAX_VALUE - 1);
        animLayout.setBackgroundResource(android.R.color.transparent);
        rootView.addView(animLayout);
        return animLayout;
    }

    /**
     * 添加view到动画层、并调整view位置
     * @param activity
     * @param vg
     * @param view
     * @param location
     * @return
     */
    @SuppressLint("NewApi")
    private static View addViewToAnimLayout(Activity activity, final ViewGroup vg, final View view, int[] location) {
        // The start point becomes the left and top margins inside the full-window layer, so it
        // must be measured in window coordinates, the space the decor view uses.
        int x = location[0];
        int y = location[1];
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.leftMargin = x;
        lp.topMargin = y;
        Display display = activity.getWindowManager().getDefaultDisplay();
        int mark = 0;
        // Display.getSize exists from API level 13; older levels use getHeight instead.
        if(Build.VERSION.SDK_INT > 12) {
            Point size = new Point();
            display.getSize(size);
            mark = size.y;
        } else {
            mark = display.getHeight();
        }
        // The bottom margin is the room left under the image. Example: display height 1920, y 800
        // and a 60 px badge give 1920 − 860 = 1060.
        mark = mark - (y + activity.getResources().getDrawable(R.mipmap.cart_num_bg).getIntrinsicHeight());
        lp.bottomMargin = mark;
        view.setLayoutParams(lp);
        return view;
    }

    /**
     * 插值器：type为1时线性，为2时3次方加速
     */
    static class MyInterpolator implements Interpolator {
        private float mFactor;
        private int type;

        public MyInterpolator(int type) {
            this.type = type;
        }

        @Override
        public float getInterpolation(float input) {
            // Any type other than 1 or 2 returns the last stored mFactor, which starts at 0.
            switch (type) {
                case 1:
                    mFactor = input;
                    break;
                case 2:
                    mFactor = input * input * input;
                    break;
            }
            return mFactor;
        }
    }
}
