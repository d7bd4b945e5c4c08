/*
 * Runs one payment for an order and reports its outcome to a Handler. toPay fetches the pay string
 * from the server and passes it to PayChannel.pay. Only a true result leads to confirmPay, and
 * only confirmPay's success sends what = 1. Both steps post their outcome to the handler given at
 * construction.
 */
package com.lantator.www.buyer.android.utils;

import android.app.Activity;
import android.os.Handler;

import com.lantator.stub.pay.PayChannel;
import com.lantator.www.buyer.android.bean.BaseModel;
import com.lantator.www.buyer.android.utils.http.HttpBack;
import com.lantator.www.buyer.android.utils.http.ParamUtils;
import com.lantator.www.buyer.android.utils.http.RetrofitUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 支付工具类: asks the server for the order's pay string, hands it to the pay channel (2 Alipay,
 * 1 WeChat), and confirms a paid answer to the server. The handler gets what = 1 paid,
 * 2 unpaid or refused, 3 network error.
 */
public class PayUtils {

    private Activity activity;
    private Handler handler;

    private PayUtils(Activity activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;
    }

    /**
     * A new instance on each call, so each payment reports to its own activity and handler.
     */
    public static PayUtils getInstance(Activity activity, Handler handler) {
        return new PayUtils(activity, handler);
    }

    /**
     * 支付
     *
     * @param payType     支付方式 2:支付宝 1:微信
     * @param saleOrderNo 订单号
     */
    public void toPay(final int payType, final String saleOrderNo) {
        Map<String, Object> map = new HashMap<>();
        map.put("saleOrderNo", saleOrderNo);
        map.put("payType", payType);
        // The true argument shows the loading overlay during each server request.
        RetrofitUtils.getInstance(true).getPayInfo(ParamUtils.getParam(map), new HttpBack<String>() {
            @Override
            public void onSuccess(String payInfo) {
                if (PayChannel.pay(activity, payType, payInfo)) {
                    confirmPay(payType, saleOrderNo);
                } else {
                    // The server is not told about a refused payment.
                    handler.obtainMessage(2).sendToTarget();
                }
            }

            @Override
            public void onFailure(String msg) {
                // Any server failure counts as unpaid; only a timeout sends 3.
                handler.obtainMessage(2).sendToTarget();
            }

            @Override
            public void onTimeOut() {
                handler.obtainMessage(3).sendToTarget();
            }
        });
    }

    /**
     * 通知服务器支付成功，服务器确认后才报告支付成功
     */
    private void confirmPay(int payType, String saleOrderNo) {
        Map<String, Object> map = new HashMap<>();
        map.put("saleOrderNo", saleOrderNo);
        map.put("payType", payType);
        // Always "paid", because confirmPay only runs after PayChannel.pay returned true.
        map.put("payResult", "paid");
        RetrofitUtils.getInstance(true).confirmPay(ParamUtils.getParam(map), new HttpBack<BaseModel>() {
            @Override
            public void onSuccess(BaseModel data) {
                // Any successful reply counts as paid; the BaseModel content is not checked.
                handler.obtainMessage(1).sendToTarget();
            }

            @Override
            public void onFailure(String msg) {
                handler.obtainMessage(2).sendToTarget();
            }

            @Override
            public void onTimeOut() {
                handler.obtainMessage(3).sendToTarget();
            }
        });
    }
}
