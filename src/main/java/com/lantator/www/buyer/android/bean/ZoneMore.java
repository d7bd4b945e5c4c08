package com.lantator.www.buyer.android.bean;

/**
 * 功能描述: 专区更多
 */
public class ZoneMore extends BaseModel {
    /**
     * moreType is boxed and may be null; moreData and moreImgUrl are null when unset.
     */
    private Integer moreType; // 更多类型
    private String moreData; // 更多数据
    private String moreImgUrl; // 更多图片URL

    /**
     * 获取更多类型
     *
     * @return 类型
     */
    public Integer getMoreType() {
        return moreType;
    }

    /**
     * 获取更多数据
     *
     * @return 数据
     */
    public String getMoreData() {
        return moreData;
    }

    /**
     * 获取更多图片URL
     *
     * @return imageUrl
     */
    public String getMoreImgUrl() {
        return moreImgUrl;
    }
}
