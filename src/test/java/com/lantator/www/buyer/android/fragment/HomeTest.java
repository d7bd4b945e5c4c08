/*
 * Checks MainActivity's guide, home and profile tabs against the test server's home data. main
 * optionally stores a current community and the guide flag, then builds the activity into field a,
 * which next, zone, click and badge all read, so main must run first. Navigation is asserted as
 * compact strings built by next from the next started intent. Cart changes are read back both from
 * CartUtils and from the badge view.
 */
package com.lantator.www.buyer.android.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.*;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lantator.www.buyer.android.R;
import com.lantator.www.buyer.android.ShopTestBase;
import com.lantator.www.buyer.android.activity.*;
import com.lantator.www.buyer.android.adapter.HomeClassProductAdapter;
import com.lantator.www.buyer.android.bean.Community;
import com.lantator.www.buyer.android.bean.ZoneInfo;
import com.lantator.www.buyer.android.utils.*;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class HomeTest extends ShopTestBase {
    private MainActivity a;

    /**
     * true stores a current community and marks the guide as seen; false leaves no community, so
     * the guide shows. The quiet wait lets the home requests draw before tests read views.
     */
    private MainActivity main(boolean guideShown) throws Exception {
        if (guideShown) {
            CommunityUtils.setCurrentCommunity(new Gson().fromJson("{communityId:1,communityName:'阳光花园',storeInfo:{storeId:1,status:1}}", Community.class));
        }
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("isGuideShown", guideShown).apply();
        a = Robolectric.buildActivity(MainActivity.class).setup().get();
        idleUntilQuiet();
        return a;
    }

    /**
     * Builds "class action classCode type_agreement productId", for example "ZoneJSActivity null
     * null 5 0". Absent string extras print null and absent ints 0. The regex strips everything up
     * to the last dot of the class name. Each call consumes one started intent, and null means
     * nothing was started.
     */
    private String next() {
        Intent i = shadowOf(a).getNextStartedActivity();
        return i == null ? null : i.getComponent().getShortClassName().replaceAll(".*\\.", "") + " " + i.getAction() + " "
                + i.getStringExtra("classCode") + " " + i.getIntExtra("type_agreement", 0) + " " + i.getIntExtra("productId", 0);
    }

    /**
     * row is a drawn child index of the zone list, not an adapter position.
     */
    private View zone(int row, int id) {
        return ((ViewGroup) a.findViewById(R.id.home_zone_list_view)).getChildAt(row).findViewById(id);
    }

    /**
     * Accepts either a View or a view id; ids are looked up in a.
     */
    private String click(Object v) throws Exception {
        (v instanceof View ? (View) v : a.findViewById((Integer) v)).performClick();
        waitFor(() -> true);
        return next();
    }

    /**
     * A hidden badge reads as "", so "" stands for an empty cart in the assertions.
     */
    private String badge() {
        TextView t = (TextView) a.findViewById(R.id.home_cart_num_view);
        return t.isShown() ? t.getText().toString() : "";
    }

    @Test
    public void homeShowsServersAdsAndZones() throws Exception {
        // texts joins the visible texts with newlines in view order, so this fixes the order:
        // community name, first zone title, then its first product with sale and list prices.
        String shown = texts(main(true).getWindow().getDecorView());
        assertTrue(shown, shown.startsWith("阳光花园\n会员专区\nMore\n会员车厘子\n1kg\n¥88.00\n¥128.00"));
        assertTrue(shown, shown.contains("一分钱专区\nMore\n一分钱抽纸") && shown.contains("新鲜水果\nMore\n新西兰奇异果"));
        ViewGroup pager = (ViewGroup) a.findViewById(com.lantator.www.library.android.R.id.banner_image);
        assertEquals(3, ((ViewGroup) a.findViewById(com.lantator.www.library.android.R.id.banner_label)).getChildCount());
        StringBuilder jumps = new StringBuilder();
        // Every banner page is clicked; the expected jumps are checked with contains, so the page
        // order does not matter.
        for (int i = 0; i < pager.getChildCount(); i++) {
            jumps.append(click(pager.getChildAt(i))).append(';');
        }
        for (String jump : new String[]{"ClassActivity ClassFragment 0101 0 0;", "ZoneJSActivity null null 5 0;", "ZoneJSActivity null null 4 0;"}) {
            assertTrue(jumps.toString(), jumps.toString().contains(jump));
        }
    }

    @Test
    public void jumpOfEachLinkType() throws Exception {
        main(true);
        assertEquals("ZoneJSActivity null null 5 0", click(zone(0, R.id.home_class_layout)));
        assertEquals("ZoneJSActivity null null 4 0", click(zone(1, R.id.tv_home_product_more)));
        assertEquals("ClassActivity ClassFragment 0101 0 0", click(zone(2, R.id.home_class_layout)));
        // Link type 2 with "zoneType=1" opens the web page with type_agreement 1, while type 1
        // with the same parameter starts nothing.
        JumpUtils.jump(a, 2, "zoneType=1");
        assertEquals("WebViewActivity null null 1 0", next());
        JumpUtils.jump(a, 1, "zoneType=1");
        assertNull(next());
        assertEquals("ProductActivity null null 0 114", click(zone(0, R.id.rl_home_product0)));
        assertEquals("SearchActivity SearchFragment null 0 0", click(R.id.home_search_view));
        assertEquals("SearchActivity SearchLocationFragment null 0 0", click(R.id.home_community_view));
        // The cart button without a login leads to the login screen.
        assertEquals("LoginActivity LoginFragment null 0 0", click(R.id.home_cart_button));
    }

    @Test
    public void plusAndMinusOnZoneProductChangeCartAndBadge() throws Exception {
        main(true);
        assertEquals("", badge());
        // Two plus clicks on zone 2's second product, id 102 in the cart map, give 2; minus back
        // to zero removes the key and hides the badge.
        click(zone(2, R.id.iv_home_product_plus1));
        click(zone(2, R.id.iv_home_product_plus1));
        assertEquals("2", badge());
        assertEquals(Integer.valueOf(2), CartUtils.getCartMap().get(102));
        click(zone(2, R.id.iv_home_product_minus1));
        assertEquals("1", badge());
        click(zone(2, R.id.iv_home_product_minus1));
        assertEquals("", badge());
        assertTrue(CartUtils.getCartMap().isEmpty());
    }

    @Test
    public void guideShowsOnceThenHomeAsksForCommunity() throws Exception {
        // On first start the guide text shows and no HomeFragment exists. Clicking the second
        // guide page opens community search and drops the guide. A rebuilt activity then goes
        // straight to home, so the flag was saved.
        main(false);
        assertNotNull(findByText(a.getWindow().getDecorView(), "Fresh goods from the store next door"));
        assertNull(a.getSupportFragmentManager().findFragmentByTag("HomeFragment"));
        assertEquals("SearchActivity SearchLocationFragment null 0 0", click(R.id.layout_guide_second));
        assertNull(a.getSupportFragmentManager().findFragmentByTag("SecondGuideFragment"));
        a = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(a.getSupportFragmentManager().findFragmentByTag("SecondGuideFragment"));
        assertNotNull(a.getSupportFragmentManager().findFragmentByTag("HomeFragment"));
    }

    /**
     * Logs in through the real login screen, builds a fresh main activity, switches to the profile
     * tab and returns its joined texts.
     */
    private String profile(String phone) throws Exception {
        Activity l = Robolectric.buildActivity(LoginActivity.class, new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).setAction("LoginFragment")).setup().get();
        ((TextView) l.findViewById(R.id.et_login_phone)).setText(phone);
        ((TextView) l.findViewById(R.id.et_login_pwd)).setText("123456");
        l.findViewById(R.id.btn_submit).performClick();
        waitFor(UserUtils::isLogin);
        main(true);
        a.findViewById(R.id.main_tab_profile).performClick();
        idleUntilQuiet();
        return texts(a.findViewById(R.id.main_content_layout));
    }

    @Test
    public void memberProfileAndItsLinks() throws Exception {
        String shown = profile("13800000002");
        assertTrue(shown, shown.contains("李四\nExpires on 2030-12-31\nMember\n"));
        assertEquals("ZoneJSActivity null null 5 0", click(R.id.profile_update_member_layout));
        assertEquals("WebViewActivity null null 3 0", click(R.id.profile_join_layout));
        assertEquals("WebViewActivity null null 2 0", click(R.id.profile_question_layout));
        assertEquals("WebViewActivity null null 1 0", click(R.id.profile_about_layout));
        assertEquals("AddressActivity AddressListFragment null 0 0", click(R.id.profile_address_layout));
        assertEquals("LoginActivity PasswordFragment null 0 0", click(R.id.profile_password_layout));
        a.findViewById(R.id.profile_phone_layout).performClick();
        Intent call = shadowOf(a).getNextStartedActivity();
        assertEquals("tel:4001234567", call.getDataString());
        assertEquals(Intent.ACTION_DIAL, call.getAction()); // no CALL_PHONE granted: a call would throw
    }

    @Test
    public void recycledRowOfZoneWithoutProductsShowsNoProducts() throws Exception {
        main(true);
        List<ZoneInfo> zones = Arrays.asList(new Gson().fromJson("[{saleZoneName:'A',saleZoneProductList:"
                + "[{saleProductId:1,saleProductName:'P',stockNum:5}]},{saleZoneName:'B'}]", ZoneInfo[].class));
        HomeClassProductAdapter adapter = new HomeClassProductAdapter(zones, a, new Handler());
        View row = adapter.getView(0, null, new FrameLayout(a));
        assertEquals(View.VISIBLE, row.findViewById(R.id.ll_home_product_all_layout0).getVisibility());
        adapter.getView(1, row, new FrameLayout(a));
        assertEquals(View.GONE, row.findViewById(R.id.ll_home_product_all_layout0).getVisibility());
    }

    @Test
    public void nonMemberProfileAndLoggedOutLinks() throws Exception {
        String shown = profile("13800000001");
        assertTrue(shown, shown.contains("张三\nBecome a member\n") && !shown.contains("Expires"));
        // Logging out after the profile is drawn makes the address link go to login instead of the
        // address list.
        UserUtils.clearLoginInfo();
        assertEquals("LoginActivity LoginFragment null 0 0", click(R.id.profile_address_layout));
    }
}
