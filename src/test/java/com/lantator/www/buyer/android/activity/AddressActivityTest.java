/*
 * Drives the address screens under Robolectric against the test server from ShopTestBase. Each
 * test opens AddressActivity with a fragment name as the intent action, types into the form, and
 * answers the search screen it launches with a chosen community. It then checks the drawn list and
 * the server's stored address count. Each test builds its own activity, and list waits until the
 * expected number of rows is drawn before any row is touched. Validation is read from the latest
 * toast, and cart mode from the activity's finishing state and result intent.
 */
package com.lantator.www.buyer.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.lantator.www.buyer.android.R;
import com.lantator.www.buyer.android.ShopTestBase;
import com.google.gson.Gson;
import com.lantator.www.buyer.android.bean.*;
import com.lantator.www.buyer.android.utils.CommunityUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.lantator.www.buyer.android.activity.SearchActivityTest.community;
import static com.lantator.www.buyer.android.activity.SearchActivityTest.login;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class AddressActivityTest extends ShopTestBase {

    /**
     * Used both to log in and as the number the new-address form fills into its phone field, which
     * the tests wait for before typing.
     */
    private static final String USER = "13800000001";

    /**
     * The action picks the fragment the activity shows, either the list or the form. cart goes in
     * as the "cartSelectAddress" extra, which makes picking an address finish the activity with a
     * result. setup() runs the lifecycle through resume, so views exist on return.
     */
    private static AddressActivity open(String action, boolean cart) {
        Intent intent = new Intent(RuntimeEnvironment.application, AddressActivity.class).setAction(action);
        return Robolectric.buildActivity(AddressActivity.class, intent.putExtra("cartSelectAddress", cart)).setup().get();
    }

    /**
     * Polls until the list exists and has exactly rows drawn children. After a save, a caller
     * expecting 2 therefore blocks until the reload is drawn instead of reading the stale single
     * row. getChildCount counts drawn views, not adapter items.
     */
    private static ListView list(Activity a, int rows) throws Exception {
        waitFor(() -> a.findViewById(R.id.address_list_layout) != null
                && ((ListView) a.findViewById(R.id.address_list_layout)).getChildCount() == rows);
        return (ListView) a.findViewById(R.id.address_list_layout);
    }

    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /**
     * Returns null instead of throwing while the view is absent, so waitFor conditions can be
     * polled during a fragment switch.
     */
    private static String text(Activity a, int id) {
        return a.findViewById(id) == null ? null : ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * The city field must launch an activity flagged "isAddressList". That launch is then answered
     * with result code 1 and the community under "locationInfo", the same code SearchActivityTest
     * sees SearchActivity return.
     */
    private static void pickCommunity(Activity a, Community community) {
        a.findViewById(R.id.address_city_view).performClick();
        Intent search = shadowOf(a).getNextStartedActivity();
        assertTrue(search.getBooleanExtra("isAddressList", false));
        shadowOf(a).receiveResult(search, 1, new Intent().putExtra("locationInfo", community));
    }

    @Test
    public void addEditAndDeleteAddress() throws Exception {
        // This user starts with one address on the server, so the list first shows one row.
        login(USER);
        AddressActivity a = open("AddressListFragment", false);
        list(a, 1);
        // Clicking address_empty_layout opens the new-address form, whose phone field is filled
        // from the logged-in user.
        a.findViewById(R.id.address_empty_layout).performClick();
        waitFor(() -> USER.equals(text(a, R.id.address_phone_no_view)));
        type(a, R.id.address_consignee_name_view, "王五");
        pickCommunity(a, community(3, 2));
        // Picking a community copies its addressDetail, "D" for every community() value, into the
        // detail field before it is overwritten.
        assertEquals("D", text(a, R.id.address_consignee_detail_view));
        type(a, R.id.address_consignee_detail_view, "9号楼");
        a.findViewById(R.id.address_save_btn).performClick();
        ListView list = list(a, 2);
        // Both the drawn list and the server store must reach two, so a list-only change would
        // fail here.
        assertEquals(2, server.addressCount(USER));
        assertTrue(texts(list).contains("王五"));

        // Row 1 is the address just added; editing reloads the form with its saved name and
        // detail, and the store notice is expected to be visible for it.
        list.getChildAt(1).findViewById(R.id.address_edit_view).performClick();
        waitFor(() -> "王五".equals(text(a, R.id.address_consignee_name_view)));
        assertEquals("9号楼", text(a, R.id.address_consignee_detail_view));
        assertTrue(a.findViewById(R.id.tv_address_notice).isShown());
        type(a, R.id.address_consignee_name_view, "赵六");
        // right_view saves the edit; the count staying at 2 shows an update rather than a new
        // address.
        a.findViewById(R.id.right_view).performClick();
        waitFor(() -> a.findViewById(R.id.address_list_layout) != null && texts(a.findViewById(R.id.address_list_layout)).contains("赵六"));
        assertEquals(2, server.addressCount(USER));

        // In edit mode the bottom button deletes, but only after the confirmation dialog's confirm
        // button; both the list and the server drop to one.
        list(a, 2).getChildAt(1).findViewById(R.id.address_edit_view).performClick();
        waitFor(() -> "赵六".equals(text(a, R.id.address_consignee_name_view)));
        a.findViewById(R.id.address_save_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(com.lantator.www.library.android.R.id.confirm_button).performClick();
        assertFalse(texts(list(a, 1)).contains("赵六"));
        assertEquals(1, server.addressCount(USER));
    }

    @Test
    public void eachInvalidFieldShowsItsMessage() throws Exception {
        AddressActivity a = open("AddressFragment", false);
        // Captured before any save so the final check proves none of the rejected saves reached
        // the server.
        int requests = server.requestCount();
        // Each step fixes the field that just failed, so the messages show the order of checks:
        // name, name characters, phone, city, community, detail, detail characters. Each save
        // stops at the first failure.
        save(a, R.string.address_consignee_name_notify);
        type(a, R.id.address_consignee_name_view, "张@");
        save(a, R.string.address_consignee_error_name_notify);
        type(a, R.id.address_consignee_name_view, "张三");
        // Ten digits, one short of the user's number, so the phone check fails.
        type(a, R.id.address_phone_no_view, "1380000000");
        save(a, R.string.address_phone_no_notify);
        type(a, R.id.address_phone_no_view, USER);
        save(a, R.string.address_city_notify);
        // Area codes but no communityId and an empty detail: the city check passes and the
        // community check fails.
        pickCommunity(a, new Gson().fromJson("{provinceCode:'1',cityCode:'2',countyCode:'3',addressDetail:''}", Community.class));
        save(a, R.string.address_community_notify);
        pickCommunity(a, community(1, 1));
        // A single space counts as empty detail, while "1#" below is non-empty but rejected with
        // the error message.
        type(a, R.id.address_consignee_detail_view, " ");
        save(a, R.string.address_detail_notify);
        type(a, R.id.address_consignee_detail_view, "1#");
        save(a, R.string.address_detail_error_notify);
        assertEquals(requests, server.requestCount());
    }

    @Test
    public void communityWithoutStoreIdCountsAsAnotherStore() throws Exception {
        // The current community is in store 1; the picked one has storeInfo without a storeId, and
        // the notice appearing shows a missing id counts as a different store.
        CommunityUtils.setCurrentCommunity(community(1, 1));
        AddressActivity a = open("AddressFragment", false);
        pickCommunity(a, new Gson().fromJson("{communityId:4,addressDetail:'D',storeInfo:{status:1}}", Community.class));
        assertTrue(a.findViewById(R.id.tv_address_notice).isShown());
    }

    /**
     * Compares against the newest toast, so a save that shows no toast would wrongly match the
     * previous step's message.
     */
    private static void save(Activity a, int message) {
        a.findViewById(R.id.address_save_btn).performClick();
        assertEquals(a.getString(message), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cartModePicksOnlyAnAddressOfTheCurrentStore() throws Exception {
        login(USER);
        // Current store is 2, while the user's existing address is the one picked later in store
        // 1, so its row shows address_no_choose.
        CommunityUtils.setCurrentCommunity(community(3, 2));
        AddressActivity a = open("AddressListFragment", true);
        ListView list = list(a, 1);
        assertTrue(list.getChildAt(0).findViewById(R.id.address_no_choose).isShown());
        // Clicking an address of another store must not finish the activity; idle runs any posted
        // finish before the check.
        list.getChildAt(0).findViewById(R.id.address_content_layout).performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(a.isFinishing());
        a.findViewById(R.id.address_empty_layout).performClick();
        waitFor(() -> USER.equals(text(a, R.id.address_phone_no_view)));
        type(a, R.id.address_consignee_name_view, "王五");
        pickCommunity(a, community(3, 2));
        type(a, R.id.address_consignee_detail_view, "9号楼");
        // The new address is in community(3, 2), the current store, so saving in cart mode
        // finishes with RESULT_OK and the address under "addressDetail".
        a.findViewById(R.id.address_save_btn).performClick();
        waitFor(a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals("王五", ((AddressBase) shadowOf(a).getResultIntent().getSerializableExtra("addressDetail")).getConsigneeName());

        // Switching the current store to 1 makes the original address, id 1 in row 0, selectable
        // among the two rows.
        CommunityUtils.setCurrentCommunity(community(2, 1));
        AddressActivity b = open("AddressListFragment", true);
        list(b, 2).getChildAt(0).findViewById(R.id.address_content_layout).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(b.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(b).getResultCode());
        assertEquals(1, ((AddressBase) shadowOf(b).getResultIntent().getSerializableExtra("addressDetail")).getAddressId().intValue());
    }
}
