/*
 * Holds the Retrofit 1 client for the shop server. ShopService declares each endpoint as a form
 * POST whose single @FieldMap carries ParamUtils' fields and whose Callback receives the parsed
 * CallbackBean. Because every method returns void and takes a Callback, Retrofit sends the request
 * asynchronously and answers through that callback. getInstance() keeps one service per domain and
 * rebuilds it when BuyerApp's domain changes. getInstance(true) wraps that service in a proxy that
 * adds the loading overlay.
 */
package com.lantator.www.buyer.android.utils.http;

import com.lantator.www.buyer.android.BuyerApp;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Map;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

/**
 * 网络请求工具类: the shop server's endpoints (Retrofit 1) on BuyerApp.getDomain().
 * Every request sends ParamUtils.getParam(map) and gets a CallbackBean back.
 */
public class RetrofitUtils {

    /**
     * The domain the cached service was built for; compared on every getInstance call.
     */
    private static String domain;
    private static ShopService service;

    /**
     * Every method takes (params, callback) in that order, and the proxy in getInstance(boolean)
     * relies on this order.
     */
    public interface ShopService {
        /** 订单详情 */
        @FormUrlEncoded
        @POST("/buyer/getOrderesDetail")
        void getOrderesDetail(@FieldMap Map<String, String> params, Callback<CallbackBean> callback);

        /** 确认收货 */
        @FormUrlEncoded
        @POST("/buyer/receiveOrder")
        void receiveOrder(@FieldMap Map<String, String> params, Callback<CallbackBean> callback);

        /** 取消订单 */
        @FormUrlEncoded
        @POST("/buyer/cancelOrder")
        void cancelOrder(@FieldMap Map<String, String> params, Callback<CallbackBean> callback);

        /** 修改密码 */
        @FormUrlEncoded
        @POST("/buyer/modifyPassword")
        void modifyPassword(@FieldMap Map<String, String> params, Callback<CallbackBean> callback);

        /** 热门搜索词 */
        @FormUrlEncoded
        @POST("/buyer/getHotProductKey")
        void getHotProductKey(@FieldMap Map<String, String> params, Callback<CallbackBean> callback);

        /** 收货地址列表 */
        @FormUrlEncoded
        @POST("/buyer/getUserAddressList")
        void getUserAddressList(@FieldMap Map<String, String> params, Callback<CallbackBean> callback);

        /** 收货地址详情 */
        @FormUrlEncoded
        @POST("/buyer/getAddressDetail")
        void getAddressDetail(@FieldMap Map<String, String> params, Callback<CallbackBean> callback);

        /** 新增/修改收货地址 */
        @FormUrlEncoded
        @POST("/buyer/updateUserAddress")
        void updateUserAddress(@FieldMap Map<String, String> params, Callback<CallbackBean> callback);

        /** 删除收货地址 */
        @FormUrlEncoded
        @POST("/buyer/deleteUserAddress")
        void deleteUserAddress(@FieldMap Map<String, String> params, Callback<CallbackBean> callback);

        /** 搜索商品 */
        @FormUrlEncoded
        @POST("/buyer/searchProducts")
        void searchProducts(@FieldMap Map<String, String> params, Callback<CallbackBean> callback);

        /** 退出登录 */
        @FormUrlEncoded
        @POST("/buyer/logOut")
        void logOut(@FieldMap Map<String, String> params, Callback<CallbackBean> callback);

        /** 专区商品 */
        @FormUrlEncoded
        @POST("/buyer/zoneProduct")
        void zoneProduct(@FieldMap Map<String, String> params, Callback<CallbackBean> callback);

        /** 修改购物车 */
        @FormUrlEncoded
        @POST("/buyer/modifyCart")
        void modifyCart(@FieldMap Map<String, String> params, Callback<CallbackBean> callback);

        /** 删除购物车商品 */
        @FormUrlEncoded
        @POST("/buyer/clearCartProduct")
        void clearCartProduct(@FieldMap Map<String, String> params, Callback<CallbackBean> callback);

        /** 密码登录 */
        @FormUrlEncoded
        @POST("/buyer/login")
        void login(@FieldMap Map<String, String> params, Callback<CallbackBean> callback);

        /** 获取验证码 */
        @FormUrlEncoded
        @POST("/buyer/getCheckCode")
        void getCheckCode(@FieldMap Map<String, String> params, Callback<CallbackBean> callback);

        /** 验证码登录 */
        @FormUrlEncoded
        @POST("/buyer/checkCodeLogin")
        void checkCodeLogin(@FieldMap Map<String, String> params, Callback<CallbackBean> callback);

        /** 手机号注册 */
        @FormUrlEncoded
        @POST("/buyer/register")
        void register(@FieldMap Map<String, String> params, Callback<CallbackBean> callback);

        /** 找回密码校验验证码 */
        @FormUrlEncoded
        @POST("/buyer/checkFindPwdCode")
        void checkFindPwdCode(@FieldMap Map<String, String> params, Callback<CallbackBean> callback);

        /** 找回密码重置密码 */
        @FormUrlEncoded
        @POST("/buyer/resetPassword")
        void resetPassword(@FieldMap Map<String, String> params, Callback<CallbackBean> callback);

        /** 首页广告 */
        @FormUrlEncoded
        @POST("/buyer/getAdvertisement")
        void getAdvertisement(@FieldMap Map<String, String> params, Callback<CallbackBean> callback);

        /** 首页专区 */
        @FormUrlEncoded
        @POST("/buyer/getZoneList")
        void getZoneList(@FieldMap Map<String, String> params, Callback<CallbackBean> callback);

        /** 搜索社区 */
        @FormUrlEncoded
        @POST("/buyer/searchCommunity")
        void searchCommunity(@FieldMap Map<String, String> params, Callback<CallbackBean> callback);

        /** 附近社区 */
        @FormUrlEncoded
        @POST("/buyer/nearbyCommunity")
        void nearbyCommunity(@FieldMap Map<String, String> params, Callback<CallbackBean> callback);

        /** 购物车信息 */
        @FormUrlEncoded
        @POST("/buyer/getCartInfo")
        void getCartInfo(@FieldMap Map<String, String> params, Callback<CallbackBean> callback);

        /** 登录后同步购物车 */
        @FormUrlEncoded
        @POST("/buyer/synchronizeCart")
        void synchronizeCart(@FieldMap Map<String, String> params, Callback<CallbackBean> callback);

        /** 提交订单 */
        @FormUrlEncoded
        @POST("/buyer/submitOrder")
        void submitOrder(@FieldMap Map<String, String> params, Callback<CallbackBean> callback);

        /** 获取支付信息 */
        @FormUrlEncoded
        @POST("/buyer/getPayInfo")
        void getPayInfo(@FieldMap Map<String, String> params, Callback<CallbackBean> callback);

        /** 确认支付结果 */
        @FormUrlEncoded
        @POST("/buyer/confirmPay")
        void confirmPay(@FieldMap Map<String, String> params, Callback<CallbackBean> callback);

        /** 商品详情 */
        @FormUrlEncoded
        @POST("/buyer/getProductDetail")
        void getProductDetail(@FieldMap Map<String, String> params, Callback<CallbackBean> callback);

        /** 分类商品 */
        @FormUrlEncoded
        @POST("/buyer/classProducts")
        void classProducts(@FieldMap Map<String, String> params, Callback<CallbackBean> callback);

        /** 网页地址 */
        @FormUrlEncoded
        @POST("/buyer/getWebUrl")
        void getWebUrl(@FieldMap Map<String, String> params, Callback<CallbackBean> callback);

        /** 最新版本 */
        @FormUrlEncoded
        @POST("/buyer/getNewVersion")
        void getNewVersion(@FieldMap Map<String, String> params, Callback<CallbackBean> callback);
    }

    public static ShopService getInstance() {
        String current = BuyerApp.getInstance().getDomain();
        // The first call (service still null) or a changed domain builds a new adapter. For
        // example, if the domain switches from one host to another, the next call creates a new
        // service for the new host. getDomain must not return null, or equals throws.
        if (service == null || !current.equals(domain)) {
            domain = current;
            // Building the adapter and creating the service is done only here; later calls reuse
            // the result.
            service = new RestAdapter.Builder().setEndpoint(current).build().create(ShopService.class);
        }
        return service;
    }

    /**
     * @param loading true shows the loading overlay until the reply comes (HttpBack.failure
     *                removes it on failure, the wrapper below on success)
     */
    public static ShopService getInstance(boolean loading) {
        // Resolved once here, so this proxy keeps calling that service even if the domain changes
        // later.
        final ShopService target = getInstance();
        // Without loading, callers get the shared cached service itself.
        if (!loading) {
            return target;
        }
        // A new proxy is made on every call; only the service behind it is shared.
        return (ShopService) Proxy.newProxyInstance(ShopService.class.getClassLoader(),
                new Class[]{ShopService.class}, new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        // Object methods such as toString and equals go straight to the service,
                        // without the overlay or the callback swap.
                        if (method.getDeclaringClass() == Object.class) {
                            return method.invoke(target, args);
                        }
                        @SuppressWarnings("unchecked")
                        final Callback<CallbackBean> callback = (Callback<CallbackBean>) args[1];
                        // Added before the request starts, so a quick reply cannot remove the
                        // overlay before it is shown.
                        BuyerApp.getInstance().addLoading();
                        // Replacing the element of args makes the real service receive the wrapper
                        // in place of the caller's callback.
                        args[1] = new Callback<CallbackBean>() {
                            @Override
                            public void success(CallbackBean callbackBean, Response response) {
                                // The overlay is removed before the caller's code runs, so it is
                                // gone even if that code throws.
                                BuyerApp.getInstance().removeLoading();
                                callback.success(callbackBean, response);
                            }

                            @Override
                            public void failure(RetrofitError error) {
                                // On failure the overlay is not removed here; the caller's
                                // callback must remove it, as HttpBack.failure does.
                                callback.failure(error);
                            }
                        };
                        try {
                            // The methods return void, so this returns null once the request is
                            // queued.
                            return method.invoke(target, args);
                        } catch (InvocationTargetException e) {
                            // Unwrapping the exception lets the caller see the exception the
                            // service threw, not the reflection wrapper.
                            throw e.getCause();
                        }
                    }
                });
    }
}
