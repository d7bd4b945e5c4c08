package com.lantator.www.buyer.android.utils;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.lantator.www.buyer.android.BuyerApp;
import com.lantator.www.buyer.android.bean.User;
import com.lantator.www.library.android.common.PreferenceUtils;

/**
 * 登录用户信息。
 * The logged-in User is kept as JSON under the "userInfo" preference; the session id, login
 * name, member type and VIP expiry are cached in BuyerApp's fields. Logged in = a session is held.
 */
public class UserUtils {
    private static final String USER_KEY = "userInfo";
    private static Gson gson = new Gson();

    /**
     * 保存登录信息
     */
    public static void saveLoginInfo(User user) {
        BuyerApp app = BuyerApp.getInstance();
        PreferenceUtils.setStringPref(app.getApplicationContext(), USER_KEY, gson.toJson(user));
        setAppInfo(app, user);
    }

    /**
     * 清除登录信息
     */
    public static void clearLoginInfo() {
        BuyerApp app = BuyerApp.getInstance();
        PreferenceUtils.removePref(app.getApplicationContext(), USER_KEY);
        setAppInfo(app, null);
        // 下次登录时重新同步本地购物车
        CartUtils.synchronizeCartFlag(false);
    }

    public static boolean isLogin() {
        return getApp().isLogin;
    }

    public static String getSessionId() {
        return getApp().sessionId;
    }

    public static String getLoginName() {
        return getApp().loginName;
    }

    /**
     * 会员类型: 1 会员, 0 普通用户 (also when logged out)
     */
    public static Integer getMemberType() {
        return getApp().memberType;
    }

    /**
     * VIP到期时间 "yyyy-MM-dd", null when there is none
     */
    public static String getExpireDate() {
        return getApp().vipExpireDate;
    }

    public static String getUserName() {
        User user = readUser(BuyerApp.getInstance());
        return user == null ? null : user.getUserName();
    }

    /**
     * Fills BuyerApp's fields from the preference on the first call.
     */
    private static BuyerApp getApp() {
        BuyerApp app = BuyerApp.getInstance();
        if (app.isLogin == null) {
            setAppInfo(app, readUser(app));
        }
        return app;
    }

    private static User readUser(BuyerApp app) {
        String userJson = PreferenceUtils.getStringPref(app.getApplicationContext(), USER_KEY, null);
        return TextUtils.isEmpty(userJson) ? null : gson.fromJson(userJson, User.class);
    }

    private static void setAppInfo(BuyerApp app, User user) {
        app.sessionId = user == null ? null : user.getSessionId();
        app.loginName = user == null ? null : user.getLoginName();
        app.memberType = user == null ? 0 : user.getMemberType();
        app.vipExpireDate = user == null ? null : user.getVipExpireDate();
        app.isLogin = !TextUtils.isEmpty(app.sessionId);
    }
}
