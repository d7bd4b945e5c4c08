package com.lantator.www.library.android.common;

import java.math.BigDecimal;

/**
 * 金额换算
 */
public class MoneyUtils {

    /**
     * 分 to 元 with two decimals, e.g. 1250 -> "12.50"; null -> "0.00".
     */
    public static String toPrice(Long fen) {
        if (fen == null) {
            return "0.00";
        }
        return BigDecimal.valueOf(fen).movePointLeft(2).setScale(2).toPlainString();
    }
}
