/*
 * Keeps the shopping cart as a map from sale-product id to quantity, held on the application
 * object and mirrored to preferences as JSON under "cartInfo". getCartMap loads that map lazily
 * and saveCartMap writes both copies; adds, removes and clears go through them and, for a
 * logged-in user, also send a server request whose reply is ignored. validateOperationCart is the
 * guarded way to add one unit: it checks stock, the zone-1 limit, VIP mixing and store status
 * before calling addCart and posting message 48 to the caller's handler. Product details go to a
 * local table through ProductInfoDao, which getCartTotalPrice combines with the quantities.
 */
package com.lantator.www.buyer.android.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lantator.www.buyer.android.BuyerApp;
import com.lantator.www.buyer.android.R;
import com.lantator.www.buyer.android.bean.BaseModel;
import com.lantator.www.buyer.android.bean.CartInfo;
import com.lantator.www.buyer.android.bean.SaleProduct;
import com.lantator.www.buyer.android.db.ProductInfoDao;
import com.lantator.www.buyer.android.utils.http.HttpBack;
import com.lantator.www.buyer.android.utils.http.ParamUtils;
import com.lantator.www.buyer.android.utils.http.RetrofitUtils;
import com.lantator.www.library.android.common.PreferenceUtils;
import com.lantator.www.library.android.common.ToastUtils;
import com.lantator.www.library.android.viewCustomer.CommonDialog;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CartUtils {
    private static Gson gson = new Gson();
    private static ProductInfoDao productDao = new ProductInfoDao();
    /**
     * Held statically so the dialog's own click listener can reach it to dismiss; each VIP prompt
     * replaces the previous instance.
     */
    private static CommonDialog vipAddDialog;

    /**
     * Shared by every server cart request; all three outcomes do nothing, so the local cart keeps
     * its change whether or not the server accepts it.
     */
    private static HttpBack<BaseModel> cartHttpBack = new HttpBack<BaseModel>() {
        @Override
        public void onSuccess(BaseModel ret) {
        }

        @Override
        public void onFailure(String errMsg) {
        }

        @Override
        public void onTimeOut() {

        }
    };

    public static void validateOperationCart(final Context context, final SaleProduct saleProduct, final Handler handler, Object imgUri) {
        // Built before the checks so the direct path and the confirm-dialog path post the same
        // message; what is 48 and obj is the caller's imgUri.
        final Message message = new Message();
        message.obj = imgUri;
        message.what = 48;

        final Integer productId = saleProduct.getSaleProductId();
        Integer stockNum = saleProduct.getStockNum();
        Map<Integer, Integer> cartMap = getCartMap();
        Integer cartNum = cartMap.get(productId);

        // Refuses only when stock is known and either the product is absent with stock 0 or the
        // cart already holds the whole stock. Example: stock 3 with 3 in the cart refuses, with 2
        // it passes; a null stock skips this check.
        if (stockNum != null && ((cartNum == null && stockNum.intValue() == 0)
                || (cartNum != null && cartNum >= stockNum.intValue()))) {
            ToastUtils.show(context, R.string.product_has_enough_stock);
            return;
        }

        //一区商品一次只能买一件
        List<Integer> zone1Ids = ZoneUtils.getZone1FenIds();
        // Zone-1 products are capped at one unit: if this product is in the list and already in
        // the cart, the add is refused with a limit of 1.
        if(zone1Ids != null) {
            for (Integer id : zone1Ids) {
                if (saleProduct.getSaleProductId().intValue() == id.intValue()) {
                    Integer count = cartMap.get(id);
                    if (count != null && count > 0) {
                        ToastUtils.show(context, String.format(context.getString(R.string.product_has_limit_count), 1));
                        return;
                    }
                }
            }
        }

        List<Integer> vipIds = ZoneUtils.getZoneVipIds();
        boolean productIsVip = false, cartHasVip = false;
        // The VIP check runs only when the cart is not empty. If the chosen product and the cart
        // differ in being VIP, the user must confirm; the cart is then cleared and the product
        // added, unless the store is paused.
        if (vipIds != null && getCartCount() > 0) {
            for (Integer id : vipIds) {
                if (!productIsVip && productId.intValue() == id.intValue()) {
                    productIsVip = true;
                }
                if (!cartHasVip && cartMap.get(id) != null) {
                    cartHasVip = true;
                }
            }

            //所选商品与购物车中商品的VIP属性不一致时，需先清空购物车
            if (productIsVip != cartHasVip) {
                vipAddDialog = new CommonDialog(context, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        vipAddDialog.dismiss();
                        // Store status is read at confirm time, before the cart is cleared, so a
                        // pause leaves the existing cart untouched.
                        if (CommunityUtils.getCurrentStoreStatus() == 0) {
                            ToastUtils.show(context, context.getString(R.string.store_status_pause));
                            return;
                        }
                        // The no-argument clearCart empties only the local map and preference; no
                        // server request is sent and the product table keeps its rows.
                        CartUtils.clearCart();
                        if (CartUtils.addCart(saleProduct)) {
                            handler.sendMessage(message);
                        }
                    }
                });
                vipAddDialog.setData(context.getResources().getString(R.string.home_dialog_upgrade),
                        context.getResources().getString(R.string.home_dialog_store_confirm));
                vipAddDialog.show();
                return;
            }
        }
        if (CommunityUtils.getCurrentStoreStatus() == 0) {
            ToastUtils.show(context, context.getString(R.string.store_status_pause));
        } else {
            if (addCart(saleProduct)) {
                handler.sendMessage(message);
            }
        }
    }

    /**
     * Adds one unit as a +1 delta. It saves the product to the local table, which
     * getCartTotalPrice needs for prices. The result is addCartMap's, which is always true.
     */
    public static boolean addCart(SaleProduct saleProduct) {
        Map<Integer, Integer> cartProducts = new HashMap<Integer, Integer>();
        Integer productId = saleProduct.getSaleProductId();
        cartProducts.put(productId, 1);
        //已登录时同步到服务器
        if (UserUtils.isLogin()) {
            requestCart(productId, 1);
        }
        //保存产品到数据库
        productDao.saveDataToSqlite(saleProduct);
        return addCartMap(cartProducts);
    }

    /**
     * Removes one unit as a -1 delta; when the count reaches 0 addCartMap drops the entry.
     * Logged-in users also send type 0, and the product's table row is kept.
     */
    public static boolean removeCart(Integer saleProductId) {
        Map<Integer, Integer> cartProducts = new HashMap<Integer, Integer>();
        cartProducts.put(saleProductId, -1);
        if (UserUtils.isLogin()) {
            requestCart(saleProductId, 0);
        }
        return addCartMap(cartProducts);
    }

    /**
     * Drops the given ids whatever their quantity; ids not in the cart are ignored and a null list
     * does nothing. The map edited is the shared instance, which saveCartMap then persists.
     */
    public static void clearCartProducts(List<Integer> saleProductIds) {
        if (saleProductIds != null) {
            Map<Integer, Integer> cartMap = getCartMap();//获取购物车
            for (Integer id : saleProductIds) {
                cartMap.remove(id);
            }
            if (UserUtils.isLogin()) {
                clearCart(saleProductIds);
            }
            saveCartMap(cartMap);
        }
    }

    public static void clearCartProducts(Integer saleProductId) {
        if (saleProductId != null) {
            List<Integer> list = new ArrayList<Integer>();
            list.add(saleProductId);
            clearCartProducts(list);
        }
    }

    /**
     * Each new count is the stored count (0 if absent) plus the delta; counts at or below 0 are
     * collected and removed after the loop. Example: cart {5: 1} with delta {5: -1} gives 0 and
     * removes 5; delta {7: 1} adds 7 with 1.
     */
    private static boolean addCartMap(Map<Integer, Integer> cartProducts) {
        Map<Integer, Integer> cartMap = getCartMap();
        if (cartMap == null) {
            cartMap = new HashMap<Integer, Integer>();
        }
        List<Integer> productIds = new ArrayList<Integer>();
        Integer cartNum;
        for (Map.Entry<Integer, Integer> entry : cartProducts.entrySet()) {
            cartNum = cartMap.get(entry.getKey());
            cartNum = (cartNum == null ? 0 : cartNum) + entry.getValue();
            if (cartNum <= 0) {
                productIds.add(entry.getKey());
            } else {
                cartMap.put(entry.getKey(), cartNum);
            }
        }
        for (Integer id : productIds) {
            cartMap.remove(id);
        }
        saveCartMap(cartMap);

        return true;
    }

    public static Integer getCartCount() {
        return getCartCount(getCartMap());
    }

    /**
     * Sums quantities, not distinct ids: {5: 2, 7: 3} gives 5. A null map gives 0.
     */
    public static Integer getCartCount(Map<Integer, Integer> cartMap) {
        Integer count = 0;
        if (cartMap == null) {
            count = 0;
        } else {
            for (Map.Entry<Integer, Integer> entry : cartMap.entrySet()) {
                count = count + entry.getValue();
            }
        }

        return count;
    }

    public static List<CartInfo> getCartInfo() {
        return getCartInfo(getCartMap());
    }

    /**
     * Returns null, not an empty list, when the map has no entries; the map itself must not be
     * null.
     */
    public static List<CartInfo> getCartInfo(Map<Integer, Integer> cartMap) {
        List<CartInfo> cartInfoList = null;
        for (Map.Entry<Integer, Integer> entry : cartMap.entrySet()) {
            if (cartInfoList == null) {
                cartInfoList = new ArrayList<CartInfo>();
            }
            CartInfo cartInfo = new CartInfo();
            cartInfo.setSaleProductId(entry.getKey());
            cartInfo.setCartNum(entry.getValue());
            cartInfoList.add(cartInfo);
        }

        return cartInfoList;
    }

    /**
     * Replaces the whole cart. A null list saves null, stored as the JSON text "null", which
     * getCartMap turns back into an empty map; the product table is left as is. Otherwise the
     * table is emptied and refilled, and quantities come from each product's cartNum; a repeated
     * id keeps the last one.
     */
    public static void setCartInfo(List<SaleProduct> cartList) {
        if (cartList == null) {
            saveCartMap(null);
        } else {
            Map<Integer, Integer> cartNumMap = new HashMap<Integer, Integer>();
            for (SaleProduct cart : cartList) {
                cartNumMap.put(cart.getSaleProductId(), cart.getCartNum());
            }

            productDao.cleanrTable();
            productDao.insert(cartList);

            saveCartMap(cartNumMap);
        }
    }

    public static void calculateProductNum(List<SaleProduct> saleProductList) {
        if (saleProductList != null) {
            for (SaleProduct saleProduct : saleProductList) {
                calculateProductNum(saleProduct);
            }
        }
    }

    /**
     * Copies the current cart quantity onto the product, 0 when absent.
     */
    public static void calculateProductNum(SaleProduct saleProduct) {
        if (saleProduct != null) {
            Map<Integer, Integer> cartMap = getCartMap();
            Integer cartNum = cartMap.get(saleProduct.getSaleProductId());
            saleProduct.setCartNum(cartNum == null ? 0 : cartNum);
        }
    }

    private static void requestCart(Integer saleProductId, int type) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("saleProductId", saleProductId);
        params.put("type", type);
        params.put("communityId", CommunityUtils.getCurrentCommunityId());
        RetrofitUtils.getInstance().modifyCart(ParamUtils.getParam(params), cartHttpBack);
    }

    private static void clearCart(List<Integer> saleProductIds) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("products", saleProductIds);
        RetrofitUtils.getInstance().clearCartProduct(ParamUtils.getParam(params), cartHttpBack);
    }

    /**
     * Preferences are re-read whenever the in-memory map is null or empty, so an empty cart
     * re-reads them on every call. The returned map is the shared instance: changing it changes
     * the application's cart, and saveCartMap is needed to persist it.
     */
    public static Map<Integer, Integer> getCartMap() {
        BuyerApp app = BuyerApp.getInstance();
        if (app.cartMap == null || app.cartMap.size() == 0) {
            String cartJson = PreferenceUtils.getStringPref(app.getApplicationContext(), "cartInfo", "");
            if (TextUtils.isEmpty(cartJson)) {
                app.cartMap = new HashMap<Integer, Integer>();
            } else {
                Type type = new TypeToken<Map<Integer, Integer>>() {
                }.getType();
                app.cartMap = gson.fromJson(cartJson, type);
                // 保存过的空购物车以"null"存储
                if (app.cartMap == null) {
                    app.cartMap = new HashMap<Integer, Integer>();
                }
            }
        }

        return app.cartMap;
    }

    /**
     * Memory and preferences are set together; a null map is cached as null and stored as "null".
     */
    private static void saveCartMap(Map<Integer, Integer> cartMap) {
        BuyerApp app = BuyerApp.getInstance();
        app.cartMap = cartMap;
        String cartJson = gson.toJson(cartMap);
        PreferenceUtils.setStringPref(app.getApplicationContext(), "cartInfo", cartJson);
    }

    /**
     * 清空购物车的模型数据和本地存储数据
     */
    public static void clearCart() {
        BuyerApp app = BuyerApp.getInstance();
        app.cartMap = null;
        PreferenceUtils.removePref(app.getApplicationContext(), "cartInfo");
    }

    public static void clearCartDao() {
        productDao.cleanrTable();
    }

    /**
     * The cached field is set first, so getSynchronizeCartFlag returns the new value at once; the
     * preference is written under "isSynchronize" with apply, which saves in the background.
     */
    public static void synchronizeCartFlag(boolean synchronize) {
        BuyerApp app = BuyerApp.getInstance();
        app.synchronizeCartFlag = synchronize;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(app.getApplicationContext());
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("isSynchronize", synchronize);
            editor.apply();
        }
    }

    /**
     * Preferences are read only while the cached Boolean is null; the default is false.
     */
    public static boolean getSynchronizeCartFlag() {
        BuyerApp app = BuyerApp.getInstance();
        if (app.synchronizeCartFlag == null) {
            app.synchronizeCartFlag = PreferenceUtils.getBooleanPref(app.getApplicationContext(), "isSynchronize", false);
        }

        return app.synchronizeCartFlag;
    }

    /**
     * Adds orderPrice × quantity for each stored product that is also in the cart; rows not in the
     * cart and cart ids with no row add nothing. Example: prices 250 and 100 with quantities 2 and
     * 1 give 600.
     */
    public static Long getCartTotalPrice() {
        Long totalPrice;
        if (CartUtils.getCartCount() == 0) {
            totalPrice = 0L;
        } else {
            totalPrice = 0L;
            Map<Integer, Integer> cartMap = CartUtils.getCartMap();
            List<SaleProduct> products = productDao.query();
            Integer num;
            for (SaleProduct product : products) {
                num = cartMap.get(product.getSaleProductId());
                if (num != null) {
                    totalPrice += product.getOrderPrice() * num;
                }
            }
        }
        return totalPrice;
    }

    /**
     * Returns 1 when productStatus is 0 or 2, else 2 when limitCount is 0, else 0; a null product
     * gives 0.
     */
    public static int checkedProductType(SaleProduct product){
        int checkedType = 0;
        if (product != null) {
            if (product.getProductStatus() == 0 || product.getProductStatus() == 2) {
                //非销售中的商品
                checkedType = 1;
            } else if (product.getLimitCount() == 0){
                checkedType = 2;
            }
        }
        return checkedType;
    }
}
