package com.lantator.www.library.android.common;

import android.os.Handler;
import android.os.SystemClock;

/**
 * 倒计时: every interval sends what 206 (obj = Long ms left) to the handler, and 207 at the end.
 * Runs on the handler's looper.
 */
public class CountDown {
    public static final int WHAT_TICK = 206;
    public static final int WHAT_FINISH = 207;

    private final long millisInFuture;
    private final long interval;
    private final Handler handler;
    // posts the ticks; the target handler may not run posted Runnables itself
    private final Handler timer;

    public CountDown(long millisInFuture, long interval, Handler handler) {
        this.millisInFuture = millisInFuture;
        this.interval = interval;
        this.handler = handler;
        this.timer = new Handler(handler.getLooper());
    }

    public void start() {
        final long stopTime = SystemClock.elapsedRealtime() + millisInFuture;
        timer.post(new Runnable() {
            @Override
            public void run() {
                long left = stopTime - SystemClock.elapsedRealtime();
                if (left <= 0) {
                    handler.obtainMessage(WHAT_FINISH).sendToTarget();
                } else {
                    handler.obtainMessage(WHAT_TICK, Long.valueOf(left)).sendToTarget();
                    timer.postDelayed(this, Math.min(interval, left));
                }
            }
        });
    }
}
