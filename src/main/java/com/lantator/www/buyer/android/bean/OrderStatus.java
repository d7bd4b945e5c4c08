/*
 * One entry in an order's status history: a status name, its time kept as a string, and a note.
 * All three are read-only.
 */
package com.lantator.www.buyer.android.bean;

/**
 * 功能描述: 订单状态
 */
public class OrderStatus extends BaseModel {
    private String statusCodeName; // 状态码名称
    private String statusTime; // 状态时间
    private String statusNote; // 状态注释

    /**
     * 获取状态代码名称
     *
     * @return
     */
    public String getStatusCodeName() {
        return statusCodeName;
    }

    /**
     * 获取状态时间
     *
     * @return
     */
    public String getStatusTime() {
        return statusTime;
    }

    /**
     * 获取状态备注
     *
     * @return
     */
    public String getStatusNote() {
        return statusNote;
    }
}
