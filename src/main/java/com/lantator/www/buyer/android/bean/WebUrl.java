package com.lantator.www.buyer.android.bean;

/**
 * 功能描述: WebURl
 */
public class WebUrl extends BaseModel {

    /**
     * Holds the URL as a String, or null when unset.
     */
    private String value;

    /**
     * 获取网址
     *
     * @return url 网址
     */
    public String getValue() {
        return value;
    }
}
