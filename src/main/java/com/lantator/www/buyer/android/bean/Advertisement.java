/*
 * Banner entry that carries a link type and link data on top of the BannerBean fields, read
 * through getters only.
 */
package com.lantator.www.buyer.android.bean;

import com.lantator.www.library.android.banner.BannerBean;

public class Advertisement extends BannerBean {
    private Integer linkType; // 广告跳转类型
    private String linkData; // 广告链接

    /**
     * 获取广告跳转类型
     *
     * @return
     */
    public Integer getLinkType() {
        return linkType;
    }

    /**
     * 获取广告链接
     *
     * @return
     */
    public String getLinkData() {
        return linkData;
    }
}
