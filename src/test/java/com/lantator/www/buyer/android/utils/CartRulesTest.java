/*
 * Checks the rules validateOperationCart applies before adding to the cart: stock, one-per-order
 * one-fen products, asking before mixing VIP zone products with others, and a closed store. Before
 * each test a community with an open store is set and the zone product lists loaded. add returns
 * one string joining the latest toast, the cart map and the number of handler messages, so each
 * assertion captures all three outcomes at once.
 */
package com.lantator.www.buyer.android.utils;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;

import com.google.gson.Gson;
import com.lantator.www.buyer.android.ShopTestBase;
import com.lantator.www.buyer.android.bean.Community;
import com.lantator.www.buyer.android.bean.SaleProduct;
import com.lantator.www.library.android.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;

public class CartRulesTest extends ShopTestBase {
    private final Activity a = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<Integer> sent = new ArrayList<>();
    /**
     * Records the what of each message validateOperationCart sends; in these tests it grows by one
     * per accepted add.
     */
    private final Handler handler = new Handler(m -> sent.add(m.what));

    private void store(int status) throws Exception {
        // Builds a community whose store has the given status, loads the zone lists and waits
        // until both the VIP and one-fen lists have entries, since the zone rules below depend on
        // them.
        CommunityUtils.setCurrentCommunity(new Gson().fromJson("{communityId:1,storeInfo:{storeId:1,status:" + status + "}}", Community.class));
        ZoneUtils.getZoneProducts();
        waitFor(() -> !ZoneUtils.getZoneVip().isEmpty() && !ZoneUtils.getZoneFen().isEmpty());
    }

    private String add(int id, int stock) throws Exception {
        // Resetting first makes the toast part read null when the add raises no toast.
        ShadowToast.reset();
        CartUtils.validateOperationCart(a, new Gson().fromJson("{saleProductId:" + id + ",stockNum:" + stock + "}", SaleProduct.class), handler, null);
        waitFor(() -> true);
        return ShadowToast.getTextOfLatestToast() + " " + CartUtils.getCartMap() + " " + sent.size();
    }

    @Before
    public void openStore() throws Exception {
        store(1);
    }

    @Test
    public void outOfStockOrCartAtStockRefused() throws Exception {
        // Stock 0 is refused at once; with stock 2 the third add is refused because the cart
        // already holds 2.
        assertEquals("Not enough stock {} 0", add(104, 0));
        assertEquals("null {101=1} 1", add(101, 2));
        assertEquals("null {101=2} 2", add(101, 2));
        assertEquals("Not enough stock {101=2} 2", add(101, 2));
    }

    @Test
    public void oneFenProductOnlyOnce() throws Exception {
        // A second add of the same one-fen product is refused, while a different one is still
        // accepted.
        assertEquals("null {117=1} 1", add(117, 50));
        assertEquals("Limited to 1 per order {117=1} 1", add(117, 50));
        assertEquals("null {117=1, 118=1} 2", add(118, 50));
    }

    @Test
    public void vipAndOtherProductsAskBeforeEmptyingCart() throws Exception {
        add(101, 9);
        // Adding VIP product 114 to a cart holding 101 leaves the cart unchanged and opens a
        // dialog; confirming empties the cart and adds 114 alone.
        assertEquals("null {101=1} 1", add(114, 9));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.confirm_button).performClick();
        waitFor(() -> true);
        assertFalse(dialog.isShowing());
        assertEquals("{114=1} 2", CartUtils.getCartMap() + " " + sent.size());
        // A second VIP product joins freely; a regular product now raises the same dialog, and
        // cancel keeps the cart as it was.
        assertEquals("null {114=1, 115=1} 3", add(115, 9));
        assertEquals("null {114=1, 115=1} 3", add(101, 9));
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel_button).performClick();
        assertEquals("{114=1, 115=1}", CartUtils.getCartMap().toString());
    }

    @Test
    public void pausedStoreRefuses() throws Exception {
        // Status 0 makes the same add fail with a toast and no change.
        store(0);
        assertEquals("The store is closed for now {} 0", add(101, 9));
    }
}
