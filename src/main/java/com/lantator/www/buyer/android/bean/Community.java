/*
 * Read-only holder for a community: its id and name, region codes and names for province, city and
 * county, a detail address and the store it belongs to. Only getters are declared here.
 */
package com.lantator.www.buyer.android.bean;

/**
 * 社区信息
 */
public class Community extends BaseModel {

    private Integer communityId; // 社区ID
    private String communityName; // 社区名称
    /**
     * Each region has both a code and a name; CommunityAdapter shows only the names, joined with
     * addressDetail.
     */
    private String provinceCode;
    private String provinceName;
    private String cityCode;
    private String cityName;
    private String countyCode;
    private String countyName;
    private String addressDetail; // 详细地址
    private Store storeInfo; // 所属门店

    public Integer getCommunityId() {
        return communityId;
    }

    public String getCommunityName() {
        return communityName;
    }

    public String getProvinceCode() {
        return provinceCode;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public String getCityCode() {
        return cityCode;
    }

    public String getCityName() {
        return cityName;
    }

    public String getCountyCode() {
        return countyCode;
    }

    public String getCountyName() {
        return countyName;
    }

    public String getAddressDetail() {
        return addressDetail;
    }

    public Store getStoreInfo() {
        return storeInfo;
    }
}
