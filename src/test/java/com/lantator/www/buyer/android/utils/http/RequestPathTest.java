/*
 * Exercises the shared HTTP request path through SearchActivity screens: the loading overlay
 * around a request, a reply that drops a stale login, the minimum-version check that shows an
 * update dialog, and the time-out toast when nothing listens. Each test opens SearchActivity with
 * a fragment's simple name as the intent action. That picks the screen and hence the request it
 * makes.
 */
package com.lantator.www.buyer.android.utils.http;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.google.gson.Gson;
import com.lantator.www.buyer.android.BuyerApp;
import com.lantator.www.buyer.android.R;
import com.lantator.www.buyer.android.ShopTestBase;
import com.lantator.www.buyer.android.activity.SearchActivity;
import com.lantator.www.buyer.android.bean.User;
import com.lantator.www.buyer.android.fragment.LocationNearbyFragment;
import com.lantator.www.buyer.android.fragment.SearchLocationFragment;
import com.lantator.www.buyer.android.utils.UserUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.ServerSocket;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class RequestPathTest extends ShopTestBase {

    /**
     * The fragment class only supplies its simple name as the action.
     */
    private SearchActivity open(Class<?> fragment) {
        return Robolectric.buildActivity(SearchActivity.class, new Intent(BuyerApp.getInstance(), SearchActivity.class)
                .setAction(fragment.getSimpleName())).setup().get();
    }

    @Test
    public void nearbyCommunitiesComeFromServerUnderLoadingOverlay() throws Exception {
        SearchActivity activity;
        View progress;
        synchronized (server) { // holds the server's replies back while the request is out
            activity = open(LocationNearbyFragment.class);
            progress = activity.findViewById(R.id.progress_container);
            // Inside the block the overlay must already be visible; once the lock is released, the
            // list fills with three communities and the overlay is gone.
            waitFor(() -> progress.getVisibility() == View.VISIBLE);
        }
        ListView list = (ListView) activity.findViewById(R.id.community_list_view);
        waitFor(() -> list.getCount() == 3);
        assertEquals(View.GONE, progress.getVisibility());
        assertNotNull(findByText(list, "滨江苑"));
    }

    @Test
    public void noSessionClearsTheLogin() throws Exception {
        // A saved login with a stale session id; the request made by the opened screen must log
        // the user out and clear the app's sessionId.
        UserUtils.saveLoginInfo(new Gson().fromJson("{sessionId:'stale',loginName:'13800000001'}", User.class));
        assertTrue(UserUtils.isLogin());
        open(SearchLocationFragment.class);
        waitFor(() -> !UserUtils.isLogin());
        assertNull(BuyerApp.getInstance().sessionId);
    }

    @Test
    public void oldVersionShowsUpdateDialogWhoseConfirmOpensDownload() throws Exception {
        // Raising the server's minimum version makes the reply demand an update; the finally block
        // puts it back to 1 even when an assertion fails.
        server.setMinVersion(99);
        try {
            SearchActivity activity = open(LocationNearbyFragment.class);
            waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                    && ShadowAlertDialog.getLatestAlertDialog().isShowing());
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            // The overlay is hidden while the dialog shows, and the positive button starts a view
            // intent for the server's download page.
            assertEquals(View.GONE, activity.findViewById(R.id.progress_container).getVisibility());
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(getMainLooper()).idle();
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals("http://localhost:" + server.getPort() + "/page/download", intent.getDataString());
        } finally {
            server.setMinVersion(1);
        }
    }

    @Test
    public void unreachableServerToastsTimeOut() throws Exception {
        // Binding port 0 gets a free port from the system, and closing the socket leaves a port
        // where nothing listens, so connecting there fails.
        ServerSocket socket = new ServerSocket(0);
        socket.close();
        // The app's private domain field is overwritten by reflection so requests go to that port.
        Field domain = BuyerApp.class.getDeclaredField("domain");
        domain.setAccessible(true);
        domain.set(BuyerApp.getInstance(), "http://localhost:" + socket.getLocalPort());
        SearchActivity activity = open(LocationNearbyFragment.class);
        String timeOut = activity.getString(R.string.http_time_out);
        // The failure must surface as the time-out string and must also hide the overlay.
        waitFor(() -> timeOut.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, activity.findViewById(R.id.progress_container).getVisibility());
    }
}
