/*
 * Gives each screen a shared frame. onCreate inflates base_activity, keeps its content and
 * progress containers, and registers the activity with AppManager. Subclasses call
 * setCustomContentView after onCreate to place their own layout. showFragment then swaps fragments
 * into that layout's root, reusing them by tag or building them through newFragmentByTag. The
 * progress overlay is toggled directly or by sending what 36 or 37 to getProgressHandler.
 */
package com.lantator.www.buyer.android.base;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.lantator.www.buyer.android.R;
import com.lantator.www.buyer.android.activity.MainActivity;
import com.lantator.www.buyer.android.utils.Logger;
import com.lantator.www.library.android.common.AppManager;

import java.lang.ref.WeakReference;

/**
 * 功能描述: 活动基类
 */
public abstract class BaseActivity extends FragmentActivity {
    private FrameLayout contentView;
    private FrameLayout progressLayout;
    /**
     * The layout last placed by setCustomContentView. It is null until then, and showFragment does
     * nothing while it is null.
     */
    private View decoratedView;

    /**
     * The handler holds only a weak reference, so queued messages do not keep a destroyed activity
     * alive.
     */
    private Handler progressHandler = new ProgressHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.base_activity);
        contentView = (FrameLayout) findViewById(R.id.content_container);
        progressLayout = (FrameLayout) findViewById(R.id.progress_container);
        // Consuming every touch stops taps from reaching the content beneath while the overlay is
        // visible.
        progressLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // Paired with onDestroy, which hands the activity back to AppManager.
        AppManager.getAppManager().addActivity(this);
    }

    /**
     * 设置activity布局，装饰布局
     *
     * @param layoutId 装饰布局Id
     */
    protected void setCustomContentView(int layoutId) {
        View defaultView = View.inflate(this, layoutId, null);
        if (defaultView != null) {
            // Only one decorated view is kept, so the previous one is removed before the new one
            // is added.
            if (null != decoratedView) {
                contentView.removeView(decoratedView);
            }
            contentView.addView(defaultView);
            decoratedView = defaultView;
        } else {
            // A null inflate result clears the decorated view, so later showFragment calls log an
            // error and return.
            if (null != decoratedView) {
                contentView.removeView(decoratedView);
                decoratedView = null;
            }
        }
    }



    /**
     * 显示进度条，window范围
     */
    public void showProgress() {
        if (progressLayout.getVisibility() != View.VISIBLE) {
            progressLayout.setVisibility(View.VISIBLE);
            // Raises the overlay above the content container.
            progressLayout.bringToFront();
        }
    }

    /**
     * 隐藏进度条，window范围
     */
    public void hideProgress() {
        if (progressLayout.getVisibility() == View.VISIBLE) {
            progressLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 返回进度条处理器
     *
     * @return handler
     */
    public Handler getProgressHandler() {
        return progressHandler;
    }

    /**
     * 根据tag显示fragment
     *
     * @param tag           fragment的tag
     * @param arguments     参数
     * @param isAddBackstack 是否添加到backstack
     */
    public void showFragment(String tag, Bundle arguments, boolean isAddBackstack) {
        if (decoratedView == null) {
            Logger.e("decoratedView is NOT FOUND.");
            return;
        }
        // A fragment already registered under this tag is reused. Only when none exists is the
        // subclass asked to build one.
        Fragment addFragment = getSupportFragmentManager().findFragmentByTag(tag);
        if (addFragment == null) {
            addFragment = newFragmentByTag(tag);
        }

        if (addFragment == null) {
            Logger.e("NO fragment found by tag: " + tag);
            return;
        }
        // set arguments
        if (arguments != null) {
            // Null arguments leave the fragment's current arguments in place.
            addFragment.setArguments(arguments);
        }

        // show the fragment
        final FragmentManager fragmentManager = getSupportFragmentManager();
        final FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.setCustomAnimations(R.anim.left_push_in, R.anim.left_push_out,
                R.anim.right_push_in, R.anim.right_push_out);
        // The decorated layout's root id is used as the container, so that root needs an id the
        // fragment manager can find.
        transaction.replace(decoratedView.getId(), addFragment, tag);

        if (isAddBackstack) {
            transaction.addToBackStack(tag);
        }
        // This commits even after the activity state was saved, at the cost that the change can be
        // lost on restore.
        transaction.commitAllowingStateLoss();
    }

    /**
     * 执行操作，创建并返回fragment；这里采用工厂模式，具体实现交给子类完成
     *
     * @param tag fragment的tag
     * @return 对应的fragment，找不到时为null
     */
    public abstract Fragment newFragmentByTag(String tag);

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // MainActivity stays registered with AppManager when destroyed.
        if (!(this instanceof MainActivity)) {
            AppManager.getAppManager().finishActivity(this);
        }
    }

    /**
     * 进度条显示/隐藏处理器
     */
    static class ProgressHandler extends Handler {
        WeakReference<BaseActivity> activityWeakReference;

        public ProgressHandler(BaseActivity activity) {
            activityWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void dispatchMessage(Message msg) {
            // Normal dispatch runs first, and the switch below then runs for every message.
            super.dispatchMessage(msg);
            BaseActivity activity = activityWeakReference.get();
            // Once the activity has been collected, messages are dropped.
            if (activity == null) {
                return;
            }
            // 36: 显示进度条，37: 隐藏进度条
            switch (msg.what) {
                // Any other what value is ignored.
                case 36:
                    activity.showProgress();
                    break;
                case 37:
                    activity.hideProgress();
                    break;
            }
        }
    }
}
