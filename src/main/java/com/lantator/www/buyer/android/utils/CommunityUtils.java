/*
 * Keeps the current community and its store for the whole app. The community is read from the
 * preference only while BuyerApp.community is null. setCurrentCommunity replaces it and clears the
 * cached store id, so getCurrentStoreId works the id out again from the new community. isStoreOn
 * combines a store's status with its business hours and the device clock.
 */
package com.lantator.www.buyer.android.utils;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.lantator.www.buyer.android.BuyerApp;
import com.lantator.www.buyer.android.bean.Community;
import com.lantator.www.buyer.android.bean.Store;
import com.lantator.www.library.android.common.PreferenceUtils;

import java.util.Calendar;

/**
 * 当前小区及其门店。
 * The current community is kept as JSON under the "communityInfo" preference and cached in
 * BuyerApp.community; its store id is cached in BuyerApp.storeId.
 */
public class CommunityUtils {
    private static final String COMMUNITY_KEY = "communityInfo";
    /**
     * One Gson instance, used for both reading and writing the stored JSON.
     */
    private static Gson gson = new Gson();

    /**
     * 当前小区，未选择时为null
     */
    public static Community getCurrentCommunity() {
        BuyerApp app = BuyerApp.getInstance();
        // While no community is stored, the cache stays null, so every call reads the preference
        // again.
        if (app.community == null) {
            String communityJson = PreferenceUtils.getStringPref(app.getApplicationContext(), COMMUNITY_KEY, null);
            if (!TextUtils.isEmpty(communityJson)) {
                app.community = gson.fromJson(communityJson, Community.class);
            }
        }
        return app.community;
    }

    /**
     * 保存当前小区
     */
    public static void setCurrentCommunity(Community community) {
        BuyerApp app = BuyerApp.getInstance();
        app.community = community;
        // The store id is worked out again from the new community on the next read.
        app.storeId = null;
        PreferenceUtils.setStringPref(app.getApplicationContext(), COMMUNITY_KEY, gson.toJson(community));
    }

    public static Integer getCurrentCommunityId() {
        Community community = getCurrentCommunity();
        return community == null ? null : community.getCommunityId();
    }

    public static Store getCurrentStore() {
        Community community = getCurrentCommunity();
        return community == null ? null : community.getStoreInfo();
    }

    /**
     * 当前门店ID，没有门店时为0
     */
    public static Integer getCurrentStoreId() {
        BuyerApp app = BuyerApp.getInstance();
        if (app.storeId == null) {
            Store store = getCurrentStore();
            // Cached as 0 when there is no community, no store or no store id; later calls return
            // 0 until setCurrentCommunity clears the cache.
            app.storeId = store == null || store.getStoreId() == null ? 0 : store.getStoreId();
        }
        return app.storeId;
    }

    /**
     * 当前门店营业状态 0:暂停营业 1:营业中；没有门店时为0，无法加入购物车
     */
    public static int getCurrentStoreStatus() {
        Store store = getCurrentStore();
        return store == null || store.getStatus() == null ? 0 : store.getStatus();
    }

    /**
     * 门店营业中，且当前时间在营业时间内(含开始、结束的那一分钟；结束早于开始时为跨夜营业)
     */
    public static boolean isStoreOn(Store store) {
        // Comparing with equals avoids unboxing a null status, which is treated as closed.
        if (store == null || !Integer.valueOf(1).equals(store.getStatus())) {
            return false;
        }
        int begin = toMinutes(store.getBusinessHoursBegin());
        int end = toMinutes(store.getBusinessHoursEnd());
        // A missing begin or end time counts as closed.
        if (begin < 0 || end < 0) {
            return false;
        }
        Calendar calendar = Calendar.getInstance();
        // Minutes since midnight, e.g. 21:30 gives 1290.
        int now = calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
        if (begin <= end) {
            // Same-day hours, e.g. 08:00–22:00 is 480–1320; 1290 is inside that range, so the
            // store is open.
            return now >= begin && now <= end;
        }
        // Overnight hours, e.g. 22:00–02:00 is 1320–120; at 01:00, now is 60, which is at or
        // before 120, so the store is open.
        return now >= begin || now <= end;
    }

    /**
     * "HH:mm" 转为当天的分钟数，为空时为-1
     */
    private static int toMinutes(String time) {
        if (TextUtils.isEmpty(time)) {
            return -1;
        }
        String[] parts = time.split(":");
        // "08:30" gives 8*60+30 = 510, and any part after a second colon is ignored. Text without
        // a colon throws ArrayIndexOutOfBoundsException, and non-digits throw
        // NumberFormatException.
        return Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]);
    }
}
