/*
 * One home page zone: its name, an advertisement, a "more" entry and the zone's products as
 * SaleProduct items. The type only holds these values and exposes them through getters.
 */
package com.lantator.www.buyer.android.bean;

import java.util.List;

/**
 * 首页专区
 */
public class ZoneInfo extends BaseModel {

    private String saleZoneName; // 专区名称
    private Advertisement saleZoneAdvInfo; // 专区广告
    private ZoneMore saleZoneMoreInfo; // 专区更多
    private List<SaleProduct> saleZoneProductList; // 专区商品

    public String getSaleZoneName() {
        return saleZoneName;
    }

    public Advertisement getSaleZoneAdvInfo() {
        return saleZoneAdvInfo;
    }

    public ZoneMore getSaleZoneMoreInfo() {
        return saleZoneMoreInfo;
    }

    public List<SaleProduct> getSaleZoneProductList() {
        return saleZoneProductList;
    }
}
