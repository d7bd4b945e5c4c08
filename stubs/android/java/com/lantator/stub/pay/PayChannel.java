/*
 * Stand-in for the Alipay and WeChat pay SDKs. Those are a billing service that cannot be had
 * here, so this class takes their place behind PayUtils.toPay and does not rebuild them.
 * It answers unpaid. Only a test's own call to setAnswerPaid makes it answer paid; no other code
 * path sets it.
 */
package com.lantator.stub.pay;

import android.app.Activity;
import android.text.TextUtils;

public final class PayChannel {

    /** payType 2: Alipay, 1: WeChat (the values PayUtils.toPay gets). */
    public static final int ALIPAY = 2;
    public static final int WECHAT = 1;

    private static volatile boolean answerPaid = false;

    /**
     * For tests only: whether later pay calls answer paid.
     */
    public static void setAnswerPaid(boolean paid) {
        answerPaid = paid;
    }

    /**
     * Hands the server's pay string to the channel of payType.
     *
     * @return true when the channel answers paid; false for unpaid or refused (no pay string,
     * an unknown channel, or the default unpaid answer)
     */
    public static boolean pay(Activity activity, int payType, String payInfo) {
        if (activity == null || TextUtils.isEmpty(payInfo) || (payType != ALIPAY && payType != WECHAT)) {
            return false;
        }
        return answerPaid;
    }
}
