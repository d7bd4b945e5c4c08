/*
 * Application object that keeps one process-wide instance and holds session, location, store and
 * cart state as public fields for the rest of the app. onCreate stores the instance, reads the
 * device id and sets up the image loader, so getInstance returns null before it runs. addLoading
 * and removeLoading share a counter that drives the progress indicator of whichever activity is in
 * front.
 */
package com.lantator.www.buyer.android;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;

import com.lantator.www.buyer.android.base.BaseActivity;
import com.lantator.www.buyer.android.bean.Community;
import com.lantator.www.buyer.android.bean.SaleProduct;
import com.lantator.www.buyer.android.utils.Logger;
import com.lantator.www.library.android.common.AppManager;
import com.lantator.www.library.android.common.SystemUtils;
import com.lantator.www.library.android.image.ImageLoaderUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BuyerApp extends Application {

    private static BuyerApp app;

    public Boolean synchronizeCartFlag;

    public Boolean isLogin;
    public Double latitude;
    public Double longitude;

    public Integer storeId;
    public Community community;
    public Map<Integer, Integer> cartMap;

    public String sessionId;
    public String vipExpireDate;
    public Integer memberType;
    public String loginName;

    // 当前需要Loading的计数
    private Integer loadingCount = 0;
    /**
     * Lock for loadingCount. The counter is an Integer that is replaced on every change, so it
     * cannot serve as its own lock.
     */
    private final CharSequence loadingLock = "0";

    public List<SaleProduct> zoneVipProducts = new ArrayList<>();
    public List<SaleProduct> zone1FenProducts = new ArrayList<>();
    private String deviceId;

    private String domain;
    private String jsonKey;

    public static BuyerApp getInstance() {
        return app;
    }

    @Override public void onCreate() {
        super.onCreate();
        app = this;

        deviceId = SystemUtils.getDeviceId(this);

        ImageLoaderUtils.initImageLoader(getApplicationContext());
    }

    public String getJsonKey() {
        // Falls back to "1" until setJsonKey stores a value; setting null brings the fallback
        // back.
        if(jsonKey == null) {
            return "1";
        }
        return jsonKey;
    }

    public void setJsonKey (String jsonKey) {
        this.jsonKey = jsonKey;
    }

    public boolean isDebug() {
        return "1".equals(getResources().getString(R.string.debug));
    }

    public String getDomain() {
        // Read from resources on first use and cached; an empty value is read again on the next
        // call.
        if (TextUtils.isEmpty(domain)) {
            domain = getResources().getString(R.string.domain);
        }
        return domain;
    }

    /**
     * 添加需要Loading计数
     */
    public void addLoading() {
        synchronized (loadingLock) {
            loadingCount = loadingCount + 1;
        }
        Logger.d("当前需要Loading的计数：" + loadingCount);

        // Message 36 goes to the front activity on every call, not only the first. That activity
        // must be a BaseActivity, or the cast throws.
        Activity activity = AppManager.getAppManager().currentActivity();
        if (activity != null) {
            ((BaseActivity) activity).getProgressHandler().obtainMessage(36).sendToTarget();
        }
    }

    /**
     * 取消需要Loading计数
     */
    public void removeLoading() {
        synchronized (loadingLock) {
            loadingCount = loadingCount - 1;
        }
        Activity activity = AppManager.getAppManager().currentActivity();
        if (activity == null) {
            Logger.e("当前Activity不存在，请检查！");
        } else if(loadingCount <= 0) {
            loadingCount = 0;
            ((BaseActivity) activity).getProgressHandler().obtainMessage(37).sendToTarget();
        }
    }

    public String getDeviceId_2() {
        return deviceId;
    }
}
