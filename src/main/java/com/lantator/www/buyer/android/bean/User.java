/*
 * User data: name, member type, VIP expiry, session id and login name, all read through getters
 * with no setters.
 */
package com.lantator.www.buyer.android.bean;

/**
 * 功能描述: 用户
 */
public class User extends BaseModel {
    private String userName; // 用户名
    /**
     * A primitive int, so it reads as 0 when never set, while the other fields stay null.
     */
    private int memberType; // 成员类型
    private String vipExpireDate; // VIP到期时间（String)
    private String sessionId; // 会话ID
    private String loginName; // 登录名（手机号）

    public int getMemberType() {
        return memberType;
    }

    /**
     * 获取VIP到期时间
     * @return
     */
    public String getVipExpireDate() {
        return vipExpireDate;
    }

    /**
     * 获取用户名
     * @return
     */
    public String getUserName() {
        return userName;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getLoginName() {
        return loginName;
    }
}
