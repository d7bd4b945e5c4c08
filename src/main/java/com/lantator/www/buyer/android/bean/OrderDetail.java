/*
 * Groups the parts of one order: base info, the status tracking list, the ordered products as
 * SaleProduct, fees and delivery address. CartFragment gets it back from submitOrder and reads
 * only the order number from the base info.
 */
package com.lantator.www.buyer.android.bean;

import java.util.List;

/**
 * 订单详情
 */
public class OrderDetail extends BaseModel {

    private OrderBaseInfo orderBaseInfo; // 基本信息
    private List<OrderStatus> orderStatusList; // 状态跟踪
    private List<SaleProduct> orderItemList; // 订单商品
    private OrderFee orderFeeInfo; // 费用
    private AddressBase addressInfo; // 收货地址

    public OrderBaseInfo getOrderBaseInfo() {
        return orderBaseInfo;
    }

    public List<OrderStatus> getOrderStatusList() {
        return orderStatusList;
    }

    public List<SaleProduct> getOrderItemList() {
        return orderItemList;
    }

    public OrderFee getOrderFeeInfo() {
        return orderFeeInfo;
    }

    public AddressBase getAddressInfo() {
        return addressInfo;
    }
}
