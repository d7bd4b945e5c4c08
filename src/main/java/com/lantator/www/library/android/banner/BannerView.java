/*
 * Auto-scrolling image banner: a ViewPager above a row of dot indicators, sized to a fraction of
 * the screen width. setAdapter builds one dot per item and starts the pager at count times 100.
 * onPageSelected maps any pager position back to a dot with position modulo count. A Timer asks
 * for the next page every three seconds through a weakly held Handler, which then changes the
 * page. Touching the pager pauses play and releasing it resumes play; the timer is cancelled on
 * detach and recreated on reattach. Only the two-argument constructor inflates the layout and
 * creates the handler and timer.
 */
package com.lantator.www.library.android.banner;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import com.lantator.www.library.android.R;
import com.lantator.www.library.android.common.DisplayUtils;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 轮播图自定义控件
 */
public class BannerView<T extends BannerBean> extends LinearLayout {

    /**
     * Used to build the dot views and cast to Activity, so it must be an Activity.
     */
    private Context context;

    private ViewPager imagePager;//显示图片
    private ViewGroup label;//标签指示器
    private RelativeLayout bannerLayout;//banner的轮播图容器
    private Timer bannerTimer;//轮播的定时器
    private TimerTask bannerTimerTask;//定时器任务
    private Handler handler;//定时器任务图片轮播Handler
    /**
     * Only its size is read, by the timer task.
     */
    private List<T> list;
	/**
	 * Zero means unset; the getter then substitutes 0.422.
	 */
	private float bannerHeightScale;//轮播图的高度系数

    /**
     * 自定义Handler，防止app销毁内存泄漏
     */
    static class CheckHandler extends Handler {
        /**
         * The weak reference lets the view be collected while messages are still queued.
         */
        private WeakReference<BannerView> bannerViewWeakReference;

        public CheckHandler(BannerView bannerView) {
            bannerViewWeakReference = new WeakReference<>(bannerView);
        }

        @Override
        public void handleMessage(Message msg) {
            BannerView bannerView = bannerViewWeakReference.get();
            if (bannerView != null) {
                // msg.what carries the target page index.
                bannerView.setItem(msg.what);
            }
        }
    }

    /**
     * Runs on the Timer's own thread: with 4 items, current item 3 posts 0, and current item 400
     * posts 401.
     */
    class BannerTimerTask extends TimerTask {//图片轮播的TimerTask
        @Override
        public void run() {
            Message msg = new Message();
            // With zero or one item no message is sent, so the banner stays still.
            if (list != null && list.size() > 1) {
                int currentId = imagePager.getCurrentItem();
                if (currentId == list.size() - 1) {
                    msg.what = 0;
                } else {
                    msg.what = (currentId + 1);
                }
                handler.sendMessage(msg);
            }
        }
    }

    private Activity getActivity(Context context) {
        // A Context that is not an Activity throws ClassCastException here.
        return (Activity) context;
    }

    /**
     * This constructor inflates nothing and leaves handler and bannerTimer null, so startPlay does
     * nothing and onAttachedToWindow skips its restart.
     */
    public BannerView(Context context) {
        super(context);
        this.context = context;
    }

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        LayoutInflater inflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.banner_view, this);

        initView(context);
        handler = new CheckHandler(this);
        bannerTimer = new Timer();
    }

    private void initView(Context context) {


        bannerLayout = (RelativeLayout) findViewById(R.id.banner_layout);

        // The banner_view layout must supply a CustomViewPager under this id.
        imagePager = (CustomViewPager) findViewById(R.id.banner_image);
        // Reflection replaces ViewPager's private mScroller, so every page change takes
        // FixedSpeedScroller's 300 ms.
        try { //修改Scroller提高轮播图滑动速度
            FixedSpeedScroller mScroller = new FixedSpeedScroller(imagePager.getContext(),
                    new AccelerateInterpolator());
            Field mField = ViewPager.class.getDeclaredField("mScroller");
            mField.setAccessible(true);
            mField.set(imagePager, mScroller);
        } catch (NoSuchFieldException e) {
            Log.e("BannerView", "轮播滑动速度出现异常" + e);
            return;
        } catch (IllegalAccessException e) {
            Log.e("BannerView", "轮播滑动速度出现异常" + e);
        }

        label = (ViewGroup) findViewById(R.id.banner_label);

        DisplayMetrics dm = new DisplayMetrics();
        getActivity(context).getWindowManager().getDefaultDisplay().getMetrics(dm);

        // Down and move pause play; up and any other action, such as cancel, restart it. Returning
        // false lets the pager still handle the swipe.
        imagePager.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_MOVE: {
                        stopPlay();
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        startPlay();
                        break;
                    }
                    default: {
                        startPlay();
                        break;
                    }
                }
                return false;
            }
        });
    }

    private class FixedSpeedScroller extends Scroller {
        private int mDuration = 300;//滑动时长

        public FixedSpeedScroller(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy) {
            super.startScroll(startX, startY, dx, dy, mDuration);
        }

        /**
         * Both overloads ignore the requested duration and use mDuration.
         */
        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            super.startScroll(startX, startY, dx, dy, mDuration);
        }
    }

    /**
     * 设置PagerAdapter适配器
     */
    @SuppressWarnings("deprecation")
    public void setAdapter(BannerViewAdapter adapter, final List<T> list) {

        final LayoutParams layoutParams = (LayoutParams) bannerLayout.getLayoutParams();
        // Called before DisplayUtils.screenWidth is read below.
        DisplayUtils.getPixelDisplayMetricsII(getActivity(context));
        if (layoutParams != null) {
            // For example, a 1080 px wide screen with the default 0.422 gives 455 px, since the
            // cast drops the fraction.
            layoutParams.height = (int) (DisplayUtils.screenWidth * getBannerHeightScale());
            bannerLayout.setLayoutParams(layoutParams);
        }
        this.list = list;
        final int count = list.size();
        final ImageView tips[] = new ImageView[count];
        // Old dots are removed, so calling setAdapter again does not pile up indicators.
        if (label.getChildCount() > 0) {
            label.removeAllViews();
        }

        // INVISIBLE rather than GONE keeps the row's space when there is at most one item.
        if (count <= 1) {
            label.setVisibility(View.INVISIBLE);
        } else {
            label.setVisibility(View.VISIBLE);
        }

        for (int i = 0; i < count; i++) {
            // These params are the ones addView applies, so each dot ends up 15×15 px with a 20 px
            // left margin.
            LayoutParams params = new LayoutParams(15, 15);
            params.setMargins(20, 0, 0, 0);
            ImageView imageView = new ImageView(context);
            imageView.setLayoutParams(new LayoutParams(15, 15));
            tips[i] = imageView;
            if (i == 0) {
                tips[i].setBackgroundResource(R.mipmap.banner_label_focused);
            } else {
                tips[i].setBackgroundResource(R.mipmap.banner_label_unfocused);
            }
            label.addView(tips[i], params);
        }
        imagePager.setAdapter(adapter);
        if (count > 1) {
            // With 3 items the pager starts at 300, and 300 % 3 = 0 matches the first dot, which
            // is already focused.
            imagePager.setCurrentItem(count * 100);
        }

        imagePager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                for (int i = 0; i < tips.length; i++) {
                    // For example, position 301 with 3 items lights dot 1.
                    if (i == position % count) {
                        tips[i].setBackgroundResource(R.mipmap.banner_label_focused);
                    } else {
                        tips[i].setBackgroundResource(R.mipmap.banner_label_unfocused);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * 获取PagerAdapter适配器
     */
    public BannerViewAdapter getAdapter() {
        return (BannerViewAdapter) imagePager.getAdapter();
    }

    /**
     * 开始轮播
     */
    public void startPlay() {
        if (bannerTimer != null) {
            // Any earlier task is cancelled first, so only one task ticks on the timer; the first
            // tick comes after 3 s.
            if (bannerTimerTask != null) {
                bannerTimerTask.cancel();
            }
            bannerTimerTask = new BannerTimerTask();
            bannerTimer.schedule(bannerTimerTask, 3 * 1000, 3 * 1000);
        }
    }

    /**
     * 停止轮播
     */
    public void stopPlay() {
        // The timer and the task reference are kept, so a later reattach resumes play even after
        // stopPlay.
        if (bannerTimerTask != null) {
            bannerTimerTask.cancel();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Shown again after a detach: a new timer, and the play goes on if it had been started.
        if (handler != null && bannerTimer == null) {
            bannerTimer = new Timer();
            if (bannerTimerTask != null) {
                startPlay();
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The timer's thread holds the task and through it this view: it ends with the window.
        if (bannerTimer != null) {
            bannerTimer.cancel();
            bannerTimer = null;
        }
    }

    public float getBannerHeightScale() {
        // Zero is taken as unset and replaced by the default 0.422.
        if (bannerHeightScale == 0) {
            bannerHeightScale = 0.422f;
        }
        return bannerHeightScale;
    }

    public void setBannerHeightScale(float bannerHeightScale) {
        this.bannerHeightScale = bannerHeightScale;
    }

    protected void setItem(int currentId) {
        // Reached from CheckHandler, on the thread the Handler was created on.
        imagePager.setCurrentItem(currentId);
    }
}
