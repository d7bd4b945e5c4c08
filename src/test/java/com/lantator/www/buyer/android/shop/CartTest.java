/*
 * Tests the cart screen inside PurchaseActivity: the count and total line, the plus, minus and
 * check buttons, keeping the cart after the in-memory map is dropped, and settling an order
 * through login and address choice. openCart seeds the same four adds each time, so every test
 * starts with 101 twice, 105 and 107, and the totals below follow from that. The screen is opened
 * by intent action and read through helpers that find views in the cart list rows.
 */
package com.lantator.www.buyer.android.shop;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lantator.www.buyer.android.BuyerApp;
import com.lantator.www.buyer.android.R;
import com.lantator.www.buyer.android.activity.AddressActivity;
import com.lantator.www.buyer.android.activity.LoginActivity;
import com.lantator.www.buyer.android.activity.OrderDetailActivity;
import com.lantator.www.buyer.android.activity.PurchaseActivity;
import com.lantator.www.buyer.android.bean.SaleProduct;
import com.lantator.www.buyer.android.utils.CartUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.util.Collections;
import java.util.List;
import java.util.TreeMap;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class CartTest extends ShopCase {

    /**
     * Puts 101 twice, 105 and 107 straight into the cart, then opens the cart fragment by intent
     * action and waits until the total line has been filled in.
     */
    static View openCart() throws Exception {
        for (int id : new int[]{101, 101, 105, 107}) {
            CartUtils.addCart(new SaleProduct(id, 0, null, null, null, null));
        }
        View root = open(PurchaseActivity.class, "CartFragment", null, null);
        waitFor(() -> total(root).contains("total"));
        return root;
    }

    static String total(View root) {
        return ((TextView) root.findViewById(R.id.cart_total_view)).getText().toString();
    }

    /**
     * Reaches a view inside the row'th child of the cart list; only rows already laid out exist as
     * children.
     */
    static View row(View root, int row, int id) {
        return ((ListView) root.findViewById(R.id.cart_list_view)).getChildAt(row).findViewById(id);
    }

    @Test
    public void countsAndTotalFollowAddsRemovesAndChecks() throws Exception {
        View root = openCart();
        // Three items at ¥63.70 fit 101 twice at 29.90 plus one 3.90 item (5980 + 390 = 6370 fen);
        // the fourth product shows as not for sale and counts in neither figure.
        assertEquals("3 items, total ¥63.70", total(root));
        assertNotNull(findByText(root, "Not for sale now"));
        // Plus on row 2 adds another 3.90, so 6370 + 390 = 6760.
        click(row(root, 2, R.id.iv_cart_plus));
        assertEquals("4 items, total ¥67.60", total(root));
        // Minus on row 1 takes one 29.90 off 101: 6760 − 2990 = 3770.
        click(row(root, 1, R.id.iv_cart_minus));
        assertEquals("3 items, total ¥37.70", total(root));
        // Unchecking row 2 drops both 3.90 units from the sum, leaving 1 item at 29.90.
        click(row(root, 2, R.id.cb_cart_check));
        assertEquals("1 items, total ¥29.90", total(root));
        // Minus at a count of one deletes the product, so its row goes and the total falls to
        // zero.
        click(row(root, 1, R.id.iv_cart_minus));
        assertNull(findByText(root, "新西兰奇异果"));
        assertEquals("0 items, total ¥0.00", total(root));
    }

    @Test
    public void cartSurvivesRestart() throws Exception {
        openCart();
        // With the app's in-memory map cleared, getCartMap must still return all four adds;
        // TreeMap orders the keys so the string is stable.
        BuyerApp.getInstance().cartMap = null;
        assertEquals("{101=2, 105=1, 107=1}", new TreeMap<>(CartUtils.getCartMap()).toString());
        // This total counts every product, the unavailable one included: 2990 × 2 + 390 + 500 =
        // 6870.
        assertEquals(2990 * 2 + 390 + 500, CartUtils.getCartTotalPrice().longValue());
    }

    @Test
    public void settleOrdersCheckedProductsForChosenAddress() throws Exception {
        View root = openCart();
        ShadowActivity cart = shadowOf(activity(root));
        // Settling while logged out starts LoginActivity first; feeding RESULT_OK back for that
        // intent by hand moves the flow on to the address picker, flagged with cartSelectAddress.
        click(root.findViewById(R.id.cart_settle_btn));
        Intent loginIntent = cart.getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), loginIntent.getComponent().getClassName());
        login("13800000001");
        cart.receiveResult(loginIntent, Activity.RESULT_OK, new Intent());
        Intent addressIntent = cart.getNextStartedActivity();
        assertTrue(addressIntent.getBooleanExtra("cartSelectAddress", false));
        // The picker is opened from the very intent the cart sent, and tapping an address finishes
        // it; its result code and intent are handed back to the cart, which places the order.
        View list = open(AddressActivity.class, addressIntent);
        Activity address = activity(list);
        waitFor(() -> list.findViewById(R.id.address_content_layout) != null);
        click(list.findViewById(R.id.address_content_layout));
        assertTrue(address.isFinishing());
        cart.receiveResult(addressIntent, shadowOf(address).getResultCode(), shadowOf(address).getResultIntent());
        idleUntilQuiet();
        // The server holds one order for that phone, and only 107, never counted among the checked
        // items, stays in the cart.
        List<String> orders = server.orderNos("13800000001");
        assertEquals(1, orders.size());
        assertEquals(Collections.singletonMap(107, 1), CartUtils.getCartMap());
        Intent detailIntent = cart.getNextStartedActivity();
        assertEquals(OrderDetailActivity.class.getName(), detailIntent.getComponent().getClassName());
        View detail = open(OrderDetailActivity.class, detailIntent);
        // The detail page must show the store and the address from the server reply, and the
        // order's status on the server must be "1".
        waitFor(() -> findByText(detail, "阳光便利店") != null);
        assertTrue(texts(detail).contains("5号楼301室"));
        assertEquals("1", server.orderStatus(orders.get(0)));
    }
}
