/*
 * Exercises SearchActivity's keyword search, history, nearby and own-address pages, and
 * CommunityUtils' store-hours rule, under Robolectric against the test server. The intent action
 * picks the page. A pick is confirmed by the activity finishing with result code 1, the
 * "changeCommunityChoice" extra, and the current community held by CommunityUtils. login and
 * community are package-visible because AddressActivityTest reuses them. Switching stores with a
 * non-empty cart goes through a dialog whose buttons decide whether the cart survives.
 */
package com.lantator.www.buyer.android.activity;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lantator.www.buyer.android.R;
import com.lantator.www.buyer.android.ShopTestBase;
import com.lantator.www.buyer.android.bean.*;
import com.lantator.www.buyer.android.utils.*;
import com.lantator.www.buyer.android.utils.http.*;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class SearchActivityTest extends ShopTestBase {
    /**
     * Preference key under which HistoryUtils keeps searched keywords; the history assertions read
     * the same key.
     */
    private static final String KEY = "locationHistory";

    /**
     * Logs in through the real Retrofit client with a fixed password, saves the user in the
     * success callback and blocks until UserUtils reports a login. The callback only handles
     * success, so a rejected login just never satisfies the wait.
     */
    static void login(String phone) throws Exception {
        Map<String, Object> map = new HashMap<>();
        map.put("loginName", phone);
        map.put("password", "123456");
        RetrofitUtils.getInstance().login(ParamUtils.getParam(map), new HttpBack<User>() {
            public void onSuccess(User user) {
                UserUtils.saveLoginInfo(user);
            }
        });
        waitFor(UserUtils::isLogin);
    }

    /**
     * Builds the bean through Gson so no setters are needed. All such communities share the area
     * codes and addressDetail "D", and only the ids vary. For example, community(3, 2) is
     * community 3 in open store 2.
     */
    static Community community(int id, int storeId) {
        return new Gson().fromJson("{communityId:" + id + ",provinceCode:'1',cityCode:'2',countyCode:'3',addressDetail:'D',storeInfo:{storeId:"
                + storeId + ",status:1}}", Community.class);
    }

    private static SearchActivity open(String action, Intent extras) {
        Intent intent = new Intent(RuntimeEnvironment.application, SearchActivity.class).setAction(action);
        return Robolectric.buildActivity(SearchActivity.class, intent.putExtras(extras)).setup().get();
    }

    /**
     * Waits for at least one result, then fires the item-click listener for position 0 directly;
     * the null view and id 0 are enough because only the position is used to pick the row.
     */
    private static ListView pick(SearchActivity a) throws Exception {
        waitFor(() -> a.findViewById(R.id.community_list_view) != null
                && ((ListView) a.findViewById(R.id.community_list_view)).getCount() > 0);
        ListView list = (ListView) a.findViewById(R.id.community_list_view);
        list.performItemClick(null, 0, 0);
        return list;
    }

    /**
     * Idles the main looper first so a posted finish and result are applied. The -1 default makes
     * a missing choice extra fail the comparison.
     */
    private static void assertChanged(SearchActivity a, int choice, int communityId) {
        shadowOf(getMainLooper()).idle();
        assertTrue(a.isFinishing());
        assertEquals(1, shadowOf(a).getResultCode());
        assertEquals(choice, shadowOf(a).getResultIntent().getIntExtra("changeCommunityChoice", -1));
        assertEquals(communityId, CommunityUtils.getCurrentCommunityId().intValue());
    }

    @Test
    public void searchPicksCommunity() throws Exception {
        SearchActivity a = open("SearchLocationFragment", new Intent());
        a.findViewById(R.id.search_location_layout).performClick();
        waitFor(() -> a.findViewById(R.id.location_search_view) != null);
        ((TextView) a.findViewById(R.id.location_search_view)).setText(" 绿地 ");
        a.findViewById(R.id.right_view).performClick();
        ListView list = pick(a);
        assertEquals(1, list.getCount());
        assertEquals("绿地小区", ((Community) list.getItemAtPosition(0)).getCommunityName());
        assertChanged(a, 1, 2);
        assertEquals("[绿地]", HistoryUtils.getHistory(a, KEY).toString());
    }

    @Test
    public void historyPicksCommunityNewestFirst() throws Exception {
        // The repeated keyword leaves two entries with it first, so history drops duplicates and
        // lists the newest first. Clicking that entry reruns the search.
        for (String keyword : new String[]{"滨江", "阳光", "滨江"}) {
            HistoryUtils.addHistory(RuntimeEnvironment.application, keyword, KEY);
        }
        SearchActivity a = open("LocationHistoryFragment", new Intent());
        ListView history = (ListView) a.findViewById(R.id.location_history_list);
        assertEquals(2, history.getCount());
        assertEquals("滨江", history.getItemAtPosition(0));
        history.performItemClick(null, 0, 0);
        pick(a);
        assertChanged(a, 1, 3);
    }

    @Test
    public void nearbyReturnsCommunityToAddressForm() throws Exception {
        // These properties give the position for the nearby search. finally clears them so later
        // tests do not see them.
        System.setProperty("location.latitude", "31.188");
        System.setProperty("location.longitude", "121.437");
        try {
            // In address-form mode the pick goes back to the caller as "locationInfo", and the
            // shopping community stays unset.
            SearchActivity a = open("LocationNearbyFragment", new Intent().putExtra("isAddressList", true));
            assertEquals(3, pick(a).getCount());
            assertTrue(a.isFinishing());
            assertEquals(1, shadowOf(a).getResultCode());
            assertEquals(1, ((Community) shadowOf(a).getResultIntent().getSerializableExtra("locationInfo")).getCommunityId().intValue());
            assertNull(CommunityUtils.getCurrentCommunity());
        } finally {
            System.clearProperty("location.latitude");
            System.clearProperty("location.longitude");
        }
    }

    @Test
    public void ownAddressPicksItsCommunity() throws Exception {
        // This user has a saved address, listed in the RecyclerView; tapping it switches to that
        // address's community, 3.
        login("13800000002");
        SearchActivity a = open("SearchLocationFragment", new Intent());
        RecyclerView list = (RecyclerView) a.findViewById(R.id.address_layout);
        waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
        assertTrue(texts(list).contains("李四"));
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertChanged(a, 1, 3);
    }

    @Test
    public void storeChangeAsksBeforeEmptyingCart() throws Exception {
        // Current community 1 in store 1 with product 101 in the cart; the first "滨江" result is
        // community 3, so picking it prompts.
        CommunityUtils.setCurrentCommunity(community(1, 1));
        CartUtils.addCart(new Gson().fromJson("{saleProductId:101}", SaleProduct.class));
        Intent keyword = new Intent().putExtra("keyword", "滨江");
        SearchActivity a = open("SearchLocationResultFragment", keyword);
        pick(a);
        // Cancel keeps community 1 and the cart, and reports choice 0.
        ShadowDialog.getLatestDialog().findViewById(com.lantator.www.library.android.R.id.cancel_button).performClick();
        assertChanged(a, 0, 1);
        assertEquals(1, CartUtils.getCartCount().intValue());

        pick(a = open("SearchLocationResultFragment", keyword));
        // Confirm switches to community 3, empties the cart and reports choice 2.
        ShadowDialog.getLatestDialog().findViewById(com.lantator.www.library.android.R.id.confirm_button).performClick();
        assertChanged(a, 2, 3);
        assertEquals(0, CartUtils.getCartCount().intValue());

        CartUtils.addCart(new Gson().fromJson("{saleProductId:201}", SaleProduct.class));
        // Now community 3 is current, so picking it again shows no dialog, reports choice 1 and
        // keeps the new cart item.
        pick(a = open("SearchLocationResultFragment", keyword));
        assertChanged(a, 1, 3);
        assertEquals(1, CartUtils.getCartCount().intValue());
    }

    @Test
    public void changeAnsweredAfterThePageLeftItsActivity() throws Exception {
        login("13800000002");
        CommunityUtils.setCurrentCommunity(community(1, 1));
        CartUtils.addCart(new Gson().fromJson("{saleProductId:101}", SaleProduct.class));
        SearchActivity a = open("SearchLocationFragment", new Intent());
        RecyclerView list = (RecyclerView) a.findViewById(R.id.address_layout);
        waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        ShadowDialog.getLatestDialog().findViewById(com.lantator.www.library.android.R.id.confirm_button).performClick();
        // The fragment that asked is removed after the dialog was confirmed. The switch to
        // community 3 still happens once the looper runs, but the activity is not finished.
        a.getSupportFragmentManager().beginTransaction().remove(a.getSupportFragmentManager().getFragments().get(0)).commitNow();
        shadowOf(getMainLooper()).idle();
        assertEquals(3, CommunityUtils.getCurrentCommunityId().intValue());
        assertFalse(a.isFinishing());
    }

    @Test
    public void storeIsOnOnlyWhenOpenAndWithinHours() {
        // Offsets are minutes from now. In (-60, -120) the end is earlier in the day than the
        // begin, so the hours span midnight and now is inside. In (60, -60) the span skips now,
        // and status 0 is closed even within hours.
        assertTrue(CommunityUtils.isStoreOn(store(1, -60, 60)));
        assertTrue(CommunityUtils.isStoreOn(store(1, -60, -120)));
        assertFalse(CommunityUtils.isStoreOn(store(1, 60, 120)));
        assertFalse(CommunityUtils.isStoreOn(store(1, 60, -60)));
        assertFalse(CommunityUtils.isStoreOn(store(0, -60, 60)));
    }

    private static Store store(int status, int begin, int end) {
        Calendar c = Calendar.getInstance();
        // The added 1440 keeps now + offset non-negative for offsets down to -1440, so % never
        // sees a negative. At 00:30, now is 1470 and -60 gives 1410, which is "23:30".
        int now = c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE) + 1440;
        return new Gson().fromJson("{status:" + status + ",businessHoursBegin:'" + hhmm(now + begin)
                + "',businessHoursEnd:'" + hhmm(now + end) + "'}", Store.class);
    }

    private static String hhmm(int minutes) {
        // Wraps past midnight; for example, 1500 minutes gives 1500 % 1440 / 60 = 1 and 1500 % 60
        // = 0, so "01:00".
        return String.format("%02d:%02d", minutes % 1440 / 60, minutes % 60);
    }
}
