/*
 * Holds the remaining countdown for a verification code, read through one getter.
 */
package com.lantator.www.buyer.android.bean;

/**
 * 验证倒计时
 */
public class CaptchaTime extends BaseModel {
    private Integer remainClock;

    /**
     * 获取剩余倒计时
     *
     * @return
     */
    public Integer getRemainClock() {
        return remainClock;
    }
}
