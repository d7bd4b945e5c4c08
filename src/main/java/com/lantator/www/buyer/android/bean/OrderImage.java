package com.lantator.www.buyer.android.bean;

/**
 * 功能描述: 订单图片
 */
public class OrderImage extends BaseModel {
    /**
     * Holds a single image string, or null when unset.
     */
    private String orderImage;

    /**
     * 获取订单图片
     *
     * @return 订单图片
     */
    public String getOrderImage() {
        return orderImage;
    }
}
