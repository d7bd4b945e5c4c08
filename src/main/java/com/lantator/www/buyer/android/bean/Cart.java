/*
 * Cart response holding one cart per store as a list of CartStore, read through a getter.
 */
package com.lantator.www.buyer.android.bean;

import java.util.List;

/**
 * 功能描述: 购物车
 */
public class Cart extends BaseModel {
    private List<CartStore> shopCartList; // 门店购物车列表

    /**
     * 获取门店购物车列表
     *
     * @return
     */
    public List<CartStore> getShopCartList() {
        return shopCartList;
    }
}
