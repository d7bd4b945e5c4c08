/*
 * Wraps a Baidu LocationClient in a lazily created singleton. init must run first: it stores the
 * context and builds the client with bd09ll coordinates, GPS on, location notify on and a scan
 * period that defaults to 5000 ms. Listeners are registered after init, and startLoc and stopLoc
 * start or stop location updates.
 */
package com.lantator.www.buyer.android.utils;

import android.content.Context;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

public class LocationUtils {

    private static LocationUtils utils;
    private Context context;
    // 定位类
    public LocationClient locationClient = null;

    public static LocationUtils getInstance() {
        if (utils == null) {
            utils = new LocationUtils();
        }
        return utils;
    }

    public void init(Context context) {
        init(context, null);
    }

    /**
     * @param scanSpan 扫描间隔,单位毫秒，当<=1000(1s)时，定时定位无效,默认为5s
     */
    public void init(Context context, Integer scanSpan) {
        // Writes to the static singleton rather than to this, so init must be reached through
        // getInstance(), which ensures utils is set.
        utils.setContext(context);
        initLocation(scanSpan);
    }

    private void initLocation(Integer scanSpan) {
        // Each init builds a new client, so listeners registered before a second init stay on the
        // old client.
        locationClient = new LocationClient(context);
        LocationClientOption option = new LocationClientOption();
        // 设置坐标类型
        option.setCoorType("bd09ll");
        option.setScanSpan(scanSpan == null ? 5000 : scanSpan); //扫描周期
        option.setOpenGps(true);   // 打开 GPS
        option.setLocationNotify(true);
        locationClient.setLocOption(option);
    }

    // 首先注册百度地图定位监听器
    public void registerLocationListener(BDLocationListener bdLocationListener) {
        // Throws NullPointerException if called before init, because locationClient is still null;
        // startLoc and stopLoc check for null instead.
        locationClient.registerLocationListener(bdLocationListener);
    }

    // 调用LocationClient的start()方法，便可开始定位
    public void startLoc() {
        if (locationClient != null) {
            locationClient.start();
        }
    }

    // 停止监听
    public void stopLoc(){
        if (locationClient != null){
            locationClient.stop();
        }
    }

    public void setContext(Context context) {
        this.context = context;
    }

}
