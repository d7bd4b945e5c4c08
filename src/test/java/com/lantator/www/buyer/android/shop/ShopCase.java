/*
 * Shared base for the shop tests: before each test it picks a community by name through the real
 * search request. Its helpers open screens by intent, recover the activity from a view, click and
 * drain the main looper, and log in through the login request. open returns the window's decor
 * view, so tests look up views across the whole window.
 */
package com.lantator.www.buyer.android.shop;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.lantator.www.buyer.android.ShopTestBase;
import com.lantator.www.buyer.android.bean.Community;
import com.lantator.www.buyer.android.bean.User;
import com.lantator.www.buyer.android.utils.CommunityUtils;
import com.lantator.www.buyer.android.utils.UserUtils;
import com.lantator.www.buyer.android.utils.http.HttpBack;
import com.lantator.www.buyer.android.utils.http.ParamUtils;
import com.lantator.www.buyer.android.utils.http.RetrofitUtils;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/** Screens opened as the app does; community and login from server replies. */
abstract class ShopCase extends ShopTestBase {

    /**
     * Runs before every test, so screens that need a current community find one.
     */
    @Before
    public void useCommunity() throws Exception {
        useCommunity("阳光花园");
    }

    /**
     * The action names the fragment to show; value must be an Integer or a String, as anything
     * else fails the String cast.
     */
    static View open(Class<? extends Activity> c, String action, String key, Object value) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), c).setAction(action);
        if (key != null) {
            i.putExtra(key, value instanceof Integer ? (Integer) value : (String) value);
        }
        return open(c, i);
    }

    static View open(Class<? extends Activity> c, Intent i) {
        return Robolectric.buildActivity(c, i).setup().get().getWindow().getDecorView();
    }

    static Activity activity(View root) {
        // The content frame's context is the activity that owns the window.
        return (Activity) root.findViewById(android.R.id.content).getContext();
    }

    static void click(View v) {
        // Idling the main looper after the click runs any posted UI work before the test checks
        // state.
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void useCommunity(String name) throws Exception {
        Map<String, Object> map = new HashMap<>();
        map.put("keyword", name);
        // Takes the first community in the reply, so the name must match at least one, or
        // data.get(0) fails; waitFor then blocks until the callback has set it.
        RetrofitUtils.getInstance().searchCommunity(ParamUtils.getParam(map), new HttpBack<List<Community>>() {
            @Override
            public void onSuccess(List<Community> data) {
                CommunityUtils.setCurrentCommunity(data.get(0));
            }
        });
        waitFor(() -> CommunityUtils.getCurrentCommunity() != null);
    }

    static void login(String phone) throws Exception {
        Map<String, Object> map = new HashMap<>();
        map.put("loginName", phone);
        map.put("password", "123456");
        // Logs in with the given phone and a fixed password, stores the returned user and waits
        // until the app reports a login.
        RetrofitUtils.getInstance().login(ParamUtils.getParam(map), new HttpBack<User>() {
            @Override
            public void onSuccess(User data) {
                UserUtils.saveLoginInfo(data);
            }
        });
        waitFor(UserUtils::isLogin);
    }
}
