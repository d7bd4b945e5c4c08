package com.lantator.www.buyer.android.bean;

/**
 * 功能描述: 消息
 */
public class Message extends BaseModel {
    /**
     * createTime stays a String, so no date parsing happens here.
     */
    private String createTime;
    private String content;

    /**
     * 获取创建时间
     *
     * @return 创建时间
     */
    public String getCreateTime() {
        return createTime;
    }

    /**
     * 获取消息内容
     *
     * @return 内容
     */
    public String getContent() {
        return content;
    }
}
