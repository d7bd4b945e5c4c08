package com.lantator.www.buyer.android.bean;

/**
 * 功能描述: Hot搜索关键字
 */
public class Keywords extends BaseModel {
    /**
     * Holds one keyword, or null when unset.
     */
    private String value;

    /**
     * 获取搜索关键字
     *
     * @return 搜索关键字
     */
    public String getValue() {
        return value;
    }
}
