package com.lantator.www.buyer.android.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.View;

import com.lantator.www.buyer.android.R;
import com.lantator.www.buyer.android.bean.Community;
import com.lantator.www.library.android.viewCustomer.CommonDialog;

import java.util.ArrayList;

/**
 * 切换小区。
 * The handler gets one empty message whose what is the outcome: CHANGE_CANCEL, CHANGE_SUCCESS or
 * CHANGE_CLEAR_CART.
 */
public class ChangeCommunityUtils {
    /** 取消切换，当前小区不变 */
    public static final int CHANGE_CANCEL = 0;
    /** 已切换 */
    public static final int CHANGE_SUCCESS = 1;
    /** 已切换，并清空了购物车 */
    public static final int CHANGE_CLEAR_CART = 2;

    private static CommonDialog changeDialog;

    public static void changeCommunity(Activity activity, final Community community, final Handler handler) {
        Integer newStoreId = community.getStoreInfo() == null || community.getStoreInfo().getStoreId() == null
                ? 0 : community.getStoreInfo().getStoreId();
        // A cart holds one store's products, so a non-empty cart is emptied when the store changes,
        // after the user agrees.
        if (CartUtils.getCartCount() > 0 && newStoreId.intValue() != CommunityUtils.getCurrentStoreId().intValue()) {
            final boolean[] confirmed = {false};
            changeDialog = new CommonDialog(activity, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmed[0] = true;
                    changeDialog.dismiss();
                    CartUtils.clearCartProducts(new ArrayList<>(CartUtils.getCartMap().keySet()));
                    saveCommunity(community);
                    handler.sendEmptyMessage(CHANGE_CLEAR_CART);
                }
            });
            // Any other way the dialog closes (its cancel button, back) cancels the change.
            changeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (!confirmed[0]) {
                        handler.sendEmptyMessage(CHANGE_CANCEL);
                    }
                }
            });
            changeDialog.setData(activity.getString(R.string.community_change_clear_cart), activity.getString(R.string.dialog_confirm));
            changeDialog.show();
        } else {
            saveCommunity(community);
            handler.sendEmptyMessage(CHANGE_SUCCESS);
        }
    }

    private static void saveCommunity(Community community) {
        CommunityUtils.setCurrentCommunity(community);
        // 重新获取新小区的专区商品
        ZoneUtils.getZoneProducts();
    }
}
