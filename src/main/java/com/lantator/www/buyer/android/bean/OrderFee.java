package com.lantator.www.buyer.android.bean;

/**
 * 功能描述: 付款信息
 */
public class OrderFee extends BaseModel {

    /**
     * All four amounts are boxed Long and null when unset. Nothing here checks payableAmount
     * against the other three.
     */
    private Long totalAmount; // 总金额 （订单金额）
    private Long preferentialAmt; // 优惠的金额（优惠金额）
    private Long transferFee; // 运费
    private Long payableAmount; // 应付金额

    /**
     * 获取总金额
     *
     * @return
     */
    public Long getTotalAmount() {
        return totalAmount;
    }

    /**
     * 获取优惠金额
     *
     * @return
     */
    public Long getPreferentialAmt() {
        return preferentialAmt;
    }

    /**
     * 获取运费
     *
     * @return
     */
    public Long getTransferFee() {
        return transferFee;
    }

    /**
     * 获取支付金额
     *
     * @return
     */
    public Long getPayableAmount() {
        return payableAmount;
    }
}
