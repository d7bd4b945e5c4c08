/*
 * Holds a response's raw result string, read back through getResult.
 */
package com.lantator.www.buyer.android.utils.http;

import com.lantator.www.buyer.android.bean.BaseModel;

public class CallbackBean extends BaseModel {
    private String result;


    public String getResult() {
        return result;
    }
}
