/*
 * Product category as a code and a display name. Both are strings read through getters only.
 */
package com.lantator.www.buyer.android.bean;

/**
 * 功能描述: 商品分类
 */
public class Classification extends BaseModel {
    private String classCode;
    private String className;

    /**
     * 获取分类编码
     *
     * @return
     */
    public String getClassCode() {
        return classCode;
    }

    /**
     * 获取分类名称
     *
     * @return
     */
    public String getClassName() {
        return className;
    }
}
