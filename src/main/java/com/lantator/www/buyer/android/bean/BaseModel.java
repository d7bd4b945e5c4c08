package com.lantator.www.buyer.android.bean;

import java.io.Serializable;

/**
 * 功能描述: 数据模型基类
 */
public class BaseModel implements Serializable {
}
