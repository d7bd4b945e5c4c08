/*
 * Drives the two web-page activities under Robolectric and checks the URLs they load from the
 * local test server, the JavaScript bridge that edits the cart, and back-key handling. Each test
 * goes through open, which passes the page number as the "type_agreement" extra and lets queued
 * work settle. It then hands back the WebView, whose shadow reports loaded URLs, evaluated script
 * and history.
 */
package com.lantator.www.buyer.android.order;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.lantator.www.buyer.android.R;
import com.lantator.www.buyer.android.ShopTestBase;
import com.lantator.www.buyer.android.activity.WebViewActivity;
import com.lantator.www.buyer.android.activity.ZoneJSActivity;
import com.lantator.www.buyer.android.bean.Community;
import com.lantator.www.buyer.android.utils.CartUtils;
import com.lantator.www.buyer.android.utils.CommunityUtils;

import org.apache.cordova.PluginHost;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class WebPageTest extends ShopTestBase {

    /**
     * setup() runs create, start and resume; idling until quiet afterwards makes sure the page
     * load has been issued before the caller reads the WebView's last loaded URL.
     */
    private WebView open(Class<? extends Activity> type, int page) throws Exception {
        Activity activity = Robolectric.buildActivity(type,
                new Intent(RuntimeEnvironment.getApplication(), type).putExtra("type_agreement", page)).setup().get();
        idleUntilQuiet();
        return (WebView) activity.findViewById(R.id.web_view);
    }

    private static String url(int page) {
        return "http://localhost:" + server.getPort() + "/page/" + page;
    }

    @Test
    public void eachPageTypeLoadsItsServerUrl() throws Exception {
        // Pages 1 to 3 open in WebViewActivity and pages 4 and 5 in ZoneJSActivity, and each must
        // load its own path with no query.
        for (int page = 1; page <= 5; page++) {
            WebView view = open(page < 4 ? WebViewActivity.class : ZoneJSActivity.class, page);
            assertEquals(url(page), shadowOf(view).getLastLoadedUrl());
        }
    }

    @Test
    public void zonePagePluginAddsAndRemovesCartProducts() throws Exception {
        // Page 4 appends the current community's id, so one is set first; its store has status 1
        // and hours spanning the whole day, so the adds below are not refused for a closed store.
        CommunityUtils.setCurrentCommunity(new Gson().fromJson(
                "{communityId:1,storeInfo:{storeId:1,status:1,businessHoursBegin:'00:00',businessHoursEnd:'23:59'}}",
                Community.class));
        WebView view = open(ZoneJSActivity.class, 4);
        assertEquals(url(4) + "?communityId=1", shadowOf(view).getLastLoadedUrl());
        // The bridge object is fetched from the shadow by its JavaScript name, and exec is called
        // the way page script calls it: service, action, callback id and a JSON argument array.
        PluginHost host = (PluginHost) shadowOf(view).getJavascriptInterface(PluginHost.JS_NAME);
        host.exec("AddCartPlugin", "addCart", "cb1", "[101,5,0,10,20]");
        idleUntilQuiet();
        assertEquals(Integer.valueOf(1), CartUtils.getCartMap().get(101));
        // The reply reaches the page as script naming the callback id with the result.
        assertEquals("cordovaCallback(\"cb1\",1,\"OK\",false)", shadowOf(view).getLastEvaluatedJavascript());
        host.exec("AddCartPlugin", "addCart", "cb2", "[101,5,0,10,20]");
        idleUntilQuiet();
        // After two adds of 101, one remove leaves a count of 1 and replies true.
        host.exec("AddCartPlugin", "removeCart", "cb3", "[101]");
        idleUntilQuiet();
        assertEquals(Integer.valueOf(1), CartUtils.getCartMap().get(101));
        assertEquals("cordovaCallback(\"cb3\",1,true,false)", shadowOf(view).getLastEvaluatedJavascript());
        // The second element is 0 here, against 5 above, and no cart entry for 104 appears.
        host.exec("AddCartPlugin", "addCart", "cb4", "[104,0,0,10,20]");
        idleUntilQuiet();
        assertNull(CartUtils.getCartMap().get(104));
    }

    @Test
    public void backGoesBackInThePageFirst() throws Exception {
        WebView view = open(ZoneJSActivity.class, 5);
        // Two history entries let the WebView go back once, so the first back press steps to
        // url(5) and leaves the activity running; the second has nothing to go back to and
        // finishes it.
        shadowOf(view).pushEntryToHistory(url(5));
        shadowOf(view).pushEntryToHistory(url(1));
        Activity activity = (Activity) view.getContext();
        activity.onBackPressed();
        assertEquals(url(5), view.getOriginalUrl());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
