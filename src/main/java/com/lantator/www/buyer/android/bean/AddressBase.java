/*
 * Holds a delivery address as id, consignee, phone and community, and builds the full address text
 * when none was supplied.
 */
package com.lantator.www.buyer.android.bean;

/**
 * 功能描述: 收货地址基类
 */
public class AddressBase extends BaseModel {
    private Integer addressId;
    private String consigneeName;
    private String phoneNo;
    private Community community;

    /**
     * 获取地址 id
     *
     * @return
     */
    public Integer getAddressId() {
        return addressId;
    }

    public String getConsigneeName() {
        return consigneeName;
    }

    public String getPhoneNo() {
        return phoneNo;
    }

    public Community getCommunity() {
        return community;
    }

    private String address;

    /**
     * 获取地址
     *
     * @return
     */
    public String getAddress() {
        // With no stored address, this joins province, city, county, community name and detail
        // without separators. The community must then be non-null, and a null part shows as the
        // text null.
        return address == null
                ? getCommunity().getProvinceName() + getCommunity().getCityName() +
                getCommunity().getCountyName() + getCommunity().getCommunityName() +
                getCommunity().getAddressDetail()
                : address;
    }
}
