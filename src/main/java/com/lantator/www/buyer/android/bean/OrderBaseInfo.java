/*
 * Read-only summary of one order: order number, store name, status code kept as a string, and the
 * paid amount. CartFragment passes saleOrderNo on as orderCode.
 */
package com.lantator.www.buyer.android.bean;

/**
 * 订单基本信息
 */
public class OrderBaseInfo extends BaseModel {

    private String saleOrderNo; // 订单号
    private String storeName; // 门店名称
    private String statusCode; // 状态码 1:待付款 2:已付款 4:待收货
    private Long paidAmount; // 支付金额

    public String getSaleOrderNo() {
        return saleOrderNo;
    }

    public String getStoreName() {
        return storeName;
    }

    public String getStatusCode() {
        return statusCode;
    }

    public Long getPaidAmount() {
        return paidAmount;
    }
}
