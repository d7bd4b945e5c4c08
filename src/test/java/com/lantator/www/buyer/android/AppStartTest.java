/*
 * Checks that MainActivity starts and stays open once its startup requests to the server have
 * settled, that the app has a device id, and that the Home and Me tabs are on screen.
 */
package com.lantator.www.buyer.android;

import com.lantator.www.buyer.android.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

public class AppStartTest extends ShopTestBase {

    @Test
    public void appStartsOnMainActivity() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idleUntilQuiet();
        assertFalse(activity.isFinishing());
        assertNotNull(BuyerApp.getInstance().getDeviceId_2());
        assertNotNull(findByText(activity.getWindow().getDecorView(), "Home"));
        assertNotNull(findByText(activity.getWindow().getDecorView(), "Me"));
    }
}
