package com.lantator.www.library.android.banner;

/**
 * 轮播图数据: the image each banner page shows.
 */
public class BannerBean {

    private String imageUrl; // 图片地址

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
