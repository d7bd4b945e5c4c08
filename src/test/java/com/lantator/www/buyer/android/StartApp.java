package com.lantator.www.buyer.android;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.lantator.www.buyer.android.activity.MainActivity;
import com.lantator.www.buyer.android.activity.SearchActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.net.URI;

import stub.server.ShopServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (mvn -q -Pstart test): starts the shop server stand-in (ShopTestBase), launches
 * MainActivity as a new user would and prints each screen's texts: the guide, the community choice the home
 * opens (its first nearby community is chosen), then the home with its data from the server.
 */
public class StartApp extends ShopTestBase {

    /** Hides the base's free port: the start command serves on the port of R.string.domain. */
    @BeforeClass
    public static void startServer() {
    }

    @Before
    @Override
    public void pointAppAtServer() throws Exception {
        server = ShopServer.start(URI.create(BuyerApp.getInstance().getDomain()).getPort());
    }

    @Test
    public void start() throws Exception {
        System.out.println("Shop server stand-in: " + BuyerApp.getInstance().getDomain());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        System.out.println("=== Guide ===\n" + texts(main.findViewById(R.id.layout_guide_second)));
        main.findViewById(R.id.layout_guide_second).performClick();
        idleUntilQuiet();
        Intent choice = shadowOf(main).getNextStartedActivity();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, choice).setup().get();
        idleUntilQuiet();
        print("Community choice (" + choice.getAction() + ")", search);
        search.findViewById(R.id.location_current_layout).performClick();
        idleUntilQuiet();
        ListView list = (ListView) search.findViewById(R.id.community_list_view);
        print("Nearby communities", search);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        waitFor(search::isFinishing);
        shadowOf(main).receiveResult(choice, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        idleUntilQuiet();
        print("Home", main);
    }

    private static void print(String screen, Activity activity) {
        System.out.println("=== " + screen + " ===\n" + texts(activity.getWindow().getDecorView()));
    }
}
