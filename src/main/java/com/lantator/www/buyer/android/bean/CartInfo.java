package com.lantator.www.buyer.android.bean;

/**
 * 功能描述: 购物车信息
 */
public class CartInfo extends BaseModel {
    /**
     * Both fields stay null until set. With no getters, the values leave only through the fields
     * themselves.
     */
    private Integer cartNum; // 购物车数量
    private Integer saleProductId; // 商品ID

    /**
     * 设置商品ID
     *
     * @param saleProductId 商品ID
     */
    public void setSaleProductId(Integer saleProductId) {
        this.saleProductId = saleProductId;
    }

    /**
     * 设置购物车中的数量
     *
     * @param cartNum 车中的数量
     */
    public void setCartNum(Integer cartNum) {
        this.cartNum = cartNum;
    }
}
