/*
 * One store's part of the cart: a delivery reminder text and the SaleProduct items of that store,
 * both read through getters.
 */
package com.lantator.www.buyer.android.bean;

import java.util.List;

/**
 * 功能描述: 门店购物车
 */
public class CartStore extends BaseModel {
    private String deliveryTimeNote; // 配送提醒
    private List<SaleProduct> saleProductList; // 出售产品列表

    /**
     * 获取送货提醒
     *
     * @return
     */
    public String getDeliveryTimeNote() {
        return deliveryTimeNote;
    }

    /**
     * 获取出售产品列表
     *
     * @return
     */
    public List<SaleProduct> getSaleProductList() {
        return saleProductList;
    }
}
