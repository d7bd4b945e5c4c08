/*
 * Checkout confirmation data: the items being ordered, their fee breakdown and a VIP flag, each
 * read through a getter only.
 */
package com.lantator.www.buyer.android.bean;

import java.util.List;

/**
 * 功能描述: 购物车确认数据
 */
public class CartConfirm extends BaseModel {
    private List<SaleProduct> saleOrderItemList; // 确认商品列表
    private OrderFee orderFeeInfo; // 支付信息
    /**
     * Kept as an Integer, so it is null when the value is absent.
     */
    private Integer isVipOrder; // 是否Vip订单

    /**
     * 获取确认商品列表
     *
     * @return
     */
    public List<SaleProduct> getSaleOrderItemList() {
        return saleOrderItemList;
    }

    /**
     * 获取支付信息
     *
     * @return
     */
    public OrderFee getOrderFeeInfo() {
        return orderFeeInfo;
    }

    /**
     * 获取是否Vip
     *
     * @return
     */
    public Integer getIsVipOrder() {
        return isVipOrder;
    }
}
