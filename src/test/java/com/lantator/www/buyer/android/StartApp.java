package com.lantator.www.buyer.android;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lantator.www.buyer.android.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URI;

import stub.server.ShopServer;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (mvn -q -Pstart test): starts the shop server stand-in on the port of R.string.domain,
 * launches MainActivity under Robolectric against it and prints the texts its screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        String domain = RuntimeEnvironment.getApplication().getString(R.string.domain);
        ShopServer server = ShopServer.start(URI.create(domain).getPort());
        try {
            System.out.println("Shop server stand-in: " + domain);
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            idleUntilQuiet(server);
            System.out.println("=== " + activity.getClass().getSimpleName() + " shows ===");
            printTexts(activity.getWindow().getDecorView());
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                System.out.println("=== then opens " + next.getComponent().getShortClassName() + " "
                        + (next.getAction() == null ? "" : next.getAction()) + " ===");
            }
        } finally {
            server.stop();
        }
    }

    /**
     * Retrofit delivers replies through the main looper, which Robolectric keeps paused: run it until no
     * request has come for a second (10 seconds at most).
     */
    private static void idleUntilQuiet(ShopServer server) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        long quietSince = System.currentTimeMillis();
        int count = server.requestCount();
        while (System.currentTimeMillis() < end && System.currentTimeMillis() - quietSince < 1000) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(50);
            if (server.requestCount() != count) {
                count = server.requestCount();
                quietSince = System.currentTimeMillis();
            }
        }
        shadowOf(getMainLooper()).idle();
    }

    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
