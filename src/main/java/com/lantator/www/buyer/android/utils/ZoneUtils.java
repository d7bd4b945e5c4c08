/*
 * Fetches two zone product lists for the current community and keeps them on the BuyerApp
 * instance: zone type 1 in zoneVipProducts and zone type 2 in zone1FenProducts. getZoneProducts
 * sends both requests, and the getters read the stored lists or map them to sale product ids. Two
 * static flags record whether each latest request succeeded, and isSuccess reports whether both
 * did.
 */
package com.lantator.www.buyer.android.utils;

import com.lantator.www.buyer.android.BuyerApp;
import com.lantator.www.buyer.android.bean.SaleProduct;
import com.lantator.www.buyer.android.utils.http.HttpBack;
import com.lantator.www.buyer.android.utils.http.ParamUtils;
import com.lantator.www.buyer.android.utils.http.RetrofitUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ZoneUtils {

    /**
     * Set only by the callbacks; false until the first reply arrives, so isSuccess reads false
     * while requests are still outstanding.
     */
    private static boolean isVipSuccess = false;

    private static boolean isFenSuccess = false;

    public static List<Integer> getZoneVipIds(){
        List<SaleProduct> products = getZoneVip();
        List<Integer> zoneVipIds = null;
        // Returns null, not an empty list, when no list is stored, so callers can tell "not
        // loaded" apart from "loaded but empty".
        if (products == null){
            return null;
        }else{
            zoneVipIds = new ArrayList<>();
            for (SaleProduct product : products){
                // Ids keep the product order: products with ids 7 and 3 give [7, 3].
                zoneVipIds.add(product.getSaleProductId());
            }
            return zoneVipIds;
        }
    }

    public static List<SaleProduct> getZoneVip(){
        return BuyerApp.getInstance().zoneVipProducts;
    }

    public static List<Integer> getZone1FenIds(){
        List<SaleProduct> products = getZoneFen();
        List<Integer> zoneFenIds = null;
        if (products == null){
            return null;
        }else{
            zoneFenIds = new ArrayList<>();
            for (SaleProduct product : products){
                zoneFenIds.add(product.getSaleProductId());
            }
            return zoneFenIds;
        }
    }

    public static List<SaleProduct> getZoneFen(){
        return BuyerApp.getInstance().zone1FenProducts;
    }

    public static void getZoneProducts(){
        // The two requests are independent; isSuccess turns true only after both onSuccess
        // callbacks have run.
        requestZoneVipProducts();
        requestZone1FenProducts();
    }

    public static void requestZoneVipProducts(){
        Integer communityId = CommunityUtils.getCurrentCommunityId();
        // With no current community nothing is sent, and the flag and stored list keep their
        // earlier values.
        if (communityId != null){
            final BuyerApp app = BuyerApp.getInstance();
            Map<String, Object> map = new HashMap<>();
            map.put("zoneType", 1);
            map.put("communityId", communityId);

            RetrofitUtils.getInstance().zoneProduct(ParamUtils.getParam(map), new HttpBack<List<SaleProduct>>() {
                @Override
                public void onSuccess(List<SaleProduct> saleProducts) {
                    isVipSuccess = true;
                    // The app captured before the request receives the list, replacing any earlier
                    // one; on failure or timeout the earlier list is kept.
                    app.zoneVipProducts = saleProducts;
                }

                @Override
                public void onFailure(String msg) {
                    // Failure clears only the flag; a list from an earlier success stays readable
                    // through getZoneVip.
                    isVipSuccess = false;
                }

                @Override
                public void onTimeOut() {
                    isVipSuccess = false;
                }
            });
        }

    }

    public static void requestZone1FenProducts(){
        Integer communityId = CommunityUtils.getCurrentCommunityId();
        if (communityId != null){
            final BuyerApp app = BuyerApp.getInstance();
            Map<String, Object> map = new HashMap<>();
            // Same flow as the zone type 1 request, with zoneType 2 and the result stored in
            // zone1FenProducts.
            map.put("zoneType", 2);
            map.put("communityId", communityId);

            RetrofitUtils.getInstance().zoneProduct(ParamUtils.getParam(map), new HttpBack<List<SaleProduct>>() {
                @Override
                public void onSuccess(List<SaleProduct> saleProducts) {
                    isFenSuccess = true;
                    app.zone1FenProducts = saleProducts;
                }

                @Override
                public void onFailure(String msg) {
                    isFenSuccess = false;
                }

                @Override
                public void onTimeOut() {
                    isFenSuccess = false;
                }
            });
        }

    }

    public static boolean isSuccess(){
        // If zone 1 succeeded but zone 2 timed out, this gives true && false, so false.
        return isVipSuccess && isFenSuccess;
    }

}
