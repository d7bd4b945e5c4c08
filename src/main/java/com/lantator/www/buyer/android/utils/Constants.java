/*
 * Holds app-wide constants: a list page size of 12 and, in the nested RequestCode class, request
 * codes from 0x80 to 0x8E that tag activity launches so each returned result can be matched to the
 * screen that asked for it.
 */
package com.lantator.www.buyer.android.utils;

public class Constants {

    public final static Integer PAGE_SIZE = 12;

    /**
     * 跳转到Activity时的请求码
     */
    public static class RequestCode {
        //首页
        public final static Integer LOGIN_CODE = 0x80;
        /**
         * Each code here is unique; a new code should take the next unused value, currently 0x8F,
         * so result handling can still tell the launches apart.
         */
        public final static Integer SCAN_CODE = 0x81;

        //附近小区
        public final static Integer SEARCH_LOCATION_CODE = 0x82;

        //订单列表-点击评价跳转
        public final static Integer ORDER_LIST_EVALUATION_CODE = 0x83;

        //购物车
        public final static Integer CART_ADDRESS_CODE = 0x84;
        /**
         * Both codes start a login from the cart area, and each has its own value so the result
         * shows which action asked for the login.
         */
        public final static Integer PROFILE_COUPON_LOGIN_CODE = 0x85;
        public final static Integer PROFILE_MESSAGE_LOGIN_CODE = 0x86;

        //我的账户
        public final static Integer PROFILE_ACCOUNT_LOGIN_CODE = 0x87;

        //收获地址管理
        public final static Integer PROFILE_ADDRESS_LOGIN_CODE = 0x88;

        //修改密码
        public final static Integer PROFILE_PASSWORD_LOGIN_CODE = 0x89;

        //购物车-优惠券选择
        public final static Integer CART_COUPON_CODE = 0x8A;

        //订单列表操作返回
        public final static Integer ORDER_LIST_OPERATOR = 0x8B;

        //加入我们
        public final static Integer PROFILE_JOINUS_LOGIN_CODE = 0x8C;

        //订单详情操作返回
        public final static Integer ORDER_DETAIL_OPERATOR = 0x8D;

        //商品详情
        public final static Integer PRODUCT_DETAIL_CODE = 0x8E;
    }

}
