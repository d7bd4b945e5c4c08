/*
 * Activity for the login flow that shows the fragment whose simple class name arrives as the
 * intent action. newFragmentByTag maps tags to fresh fragments. Back on the login page needs two
 * presses within 2 seconds to exit the app. A CountDown posts ticks every 500 ms to a static
 * handler, which forwards them to the listener a fragment registers.
 */
package com.lantator.www.buyer.android.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;

import com.lantator.www.buyer.android.R;
import com.lantator.www.buyer.android.base.BaseActivity;
import com.lantator.www.buyer.android.fragment.CheckCodeLoginFragment;
import com.lantator.www.buyer.android.fragment.FindPwdCheckFragment;
import com.lantator.www.buyer.android.fragment.FindPwdResetFragment;
import com.lantator.www.buyer.android.fragment.LoginFragment;
import com.lantator.www.buyer.android.fragment.PasswordFragment;
import com.lantator.www.buyer.android.fragment.RegisterMobileFragment;
import com.lantator.www.library.android.common.AppManager;
import com.lantator.www.library.android.common.CountDown;
import com.lantator.www.library.android.common.KeyboardUtils;
import com.lantator.www.library.android.common.ToastUtils;

import java.lang.ref.WeakReference;

/**
 * 登录相关的activity.
 */
public class LoginActivity extends BaseActivity {

    // 定时器
    private CountDown countDown;

    /**
     * True for 2 seconds after the first back press on the login page; a second press inside that
     * window exits the app.
     */
    private boolean isDoubleExist = false;

    private Fragment fragment = null;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setCustomContentView(R.layout.common_activity);
        showFragment(getIntent().getAction(), getIntent().getExtras(), false);
    }

    /**
     * Each call builds a new instance when the tag equals a fragment's simple class name; any
     * other tag gives null.
     */
    @Override public Fragment newFragmentByTag(String tag) {
        Fragment fragment = null;
        if (LoginFragment.class.getSimpleName().equals(tag)) {
            fragment = new LoginFragment();
        }
        if (CheckCodeLoginFragment.class.getSimpleName().equals(tag)) {
            fragment = new CheckCodeLoginFragment();
        }
        if (FindPwdCheckFragment.class.getSimpleName().equals(tag)) {
           fragment = new FindPwdCheckFragment();
        }
        if (FindPwdResetFragment.class.getSimpleName().equals(tag)) {
            fragment = new FindPwdResetFragment();
        }
        if (PasswordFragment.class.getSimpleName().equals(tag)) {
            fragment = new PasswordFragment();
        }
        if (RegisterMobileFragment.class.getSimpleName().equals(tag)) {
            fragment = new RegisterMobileFragment();
        }
        return fragment;
    }

    @Override
    public void onBackPressed() {
        // The keyboard is closed first so it does not stay open whether the page changes or the
        // app exits.
        KeyboardUtils.close(LoginActivity.this);
        // The LoginFragment is showing while it is added (a page opened over it replaces it).
        fragment = getSupportFragmentManager().findFragmentByTag(LoginFragment.class.getSimpleName());
        if (fragment instanceof LoginFragment && fragment.isAdded()) {
            if (isDoubleExist ) {
                AppManager.getAppManager().appExit();
            }else {
                isDoubleExist = true;
                ToastUtils.show(LoginActivity.this, getString(R.string.double_exit_notify));

                // The Handler is bound to the calling thread's looper and clears the flag after
                // 2000 ms, so a later single press only shows the notice again.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isDoubleExist = false;
                    }
                }, 2 * 1000);
            }
        } else {
            // Any other page, or a login fragment that is not added, gets the inherited back
            // handling.
            super.onBackPressed();
        }
    }

    /**
     * 开始倒记时.
     *
     * @param duration 时长ms
     */
    public void startCountDown(long duration) {
        // Replaces the reference to any earlier CountDown. Ticks every 500 ms reach the handler
        // below.
        countDown = new CountDown(duration, 500L, handler);
        countDown.start();
    }

    private CountDownListener countDownListener;

    /**
     * Without a listener, tick and finish messages are dropped by the handler.
     */
    public void setCountDownListener(final CountDownListener countDownListener) {
        this.countDownListener = countDownListener;
    }

    /**
     * Built when the activity is constructed, so a countdown can start at any time after that.
     */
    private CountDownHandler handler = new CountDownHandler(LoginActivity.this);

    /**
     * 倒计时Handler.
     */
    static class CountDownHandler extends Handler {
        /**
         * A weak reference, so queued messages do not keep a finished activity alive.
         */
        WeakReference<LoginActivity> activityWeakReference;

        public CountDownHandler(LoginActivity activity) {
            this.activityWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void dispatchMessage(Message msg) {
            final LoginActivity activity = activityWeakReference.get();
            // Drops the message once the activity is gone or no listener is set.
            if(activity == null || activity.countDownListener == null) {
                return;
            }
            switch (msg.what) {
                case CountDown.WHAT_TICK:
                    // For a tick, obj must be a Long holding the milliseconds left.
                    activity.countDownListener.countTimer((Long) msg.obj);
                    break;
                case CountDown.WHAT_FINISH:
                    activity.countDownListener.countFinish();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 定时器监听器.
     */
    public interface CountDownListener {

        /**
         * Receives the milliseconds left on each tick.
         */
        void countTimer(long millisUntilFinished);

        void countFinish();
    }
}
