/*
 * Read-only store data: id, name, status, opening hours as HH:mm strings, and two Long amounts for
 * the delivery fee and the order amount above which it is waived. Community refers to its store
 * through this type.
 */
package com.lantator.www.buyer.android.bean;

/**
 * 门店信息
 */
public class Store extends BaseModel {

    private Integer storeId; // 门店ID
    private String storeName; // 门店名称
    private Integer status; // 营业状态 0:暂停营业 1:营业中
    private String businessHoursBegin; // 营业开始时间 HH:mm
    private String businessHoursEnd; // 营业结束时间 HH:mm
    private Long transCostAmount; // 运费
    private Long deduceTransCostAmount; // 满额免运费金额

    public Integer getStoreId() {
        return storeId;
    }

    public String getStoreName() {
        return storeName;
    }

    public Integer getStatus() {
        return status;
    }

    public String getBusinessHoursBegin() {
        return businessHoursBegin;
    }

    public String getBusinessHoursEnd() {
        return businessHoursEnd;
    }

    public Long getTransCostAmount() {
        return transCostAmount;
    }

    public Long getDeduceTransCostAmount() {
        return deduceTransCostAmount;
    }
}
