/*
 * Builds the form fields for every shop request. The caller's map becomes Base64-encoded JSON, and
 * the session, device and version fields are added beside it.
 */
package com.lantator.www.buyer.android.utils.http;

import android.content.pm.PackageManager;

import com.google.gson.Gson;
import com.lantator.www.buyer.android.BuyerApp;
import com.lantator.www.buyer.android.utils.Logger;
import com.lantator.www.buyer.android.utils.UserUtils;
import com.lantator.www.library.android.common.Base64Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * 请求参数工具类: the map goes as Base64 JSON in the form field "data", beside the session id,
 * the device id and the app's version code.
 */
public class ParamUtils {
    private static Gson gson = new Gson();

    public static Map<String, String> getParam(Map<String, Object> map) {
        BuyerApp app = BuyerApp.getInstance();
        Map<String, String> params = new HashMap<String, String>();
        // A null map is sent as "{}", so "data" is always present.
        params.put("data", Base64Utils.base64Encode(map == null ? "{}" : gson.toJson(map)));
        String sessionId = UserUtils.getSessionId();
        // Left out when logged out.
        if (sessionId != null) {
            params.put("sessionId", sessionId);
        }
        // Left out when no device id is available.
        if (app.getDeviceId_2() != null) {
            params.put("deviceId", app.getDeviceId_2());
        }
        params.put("version", String.valueOf(getVersionCode()));
        return params;
    }

    private static int getVersionCode() {
        BuyerApp app = BuyerApp.getInstance();
        try {
            return app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.e("获取版本号失败：" + e);
            // Sent as version 0 if the package lookup fails.
            return 0;
        }
    }
}
