/*
 * Carries one reply as a status code, a message and a typed payload; code and message have getters
 * only.
 */
package com.lantator.www.library.android.bean;

/**
 * 接口返回的消息: msgCode 1 成功, 0 失败, 2 未登录, 3 需要更新版本
 */
public class MsgBean<T> {
    private int msgCode;
    private String msg;
    private T entity;

    public int getMsgCode() {
        return msgCode;
    }

    public String getMsg() {
        return msg;
    }

    public T getEntity() {
        return entity;
    }

    public void setEntity(T entity) {
        this.entity = entity;
    }
}
