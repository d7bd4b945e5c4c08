/*
 * Stand-in for the Baidu location SDK (a device and remote service that cannot be had here).
 * start() reports one location to the registered listeners on the main thread. The position is
 * the setting given by the system properties "location.latitude" and "location.longitude"
 * (default 31.2304 / 121.4737).
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    private final List<BDLocationListener> listeners = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean started = false;

    public LocationClient(Context context) {
    }

    public void setLocOption(LocationClientOption option) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void start() {
        started = true;
        final BDLocation location = new BDLocation(
                Double.parseDouble(System.getProperty("location.latitude", "31.2304")),
                Double.parseDouble(System.getProperty("location.longitude", "121.4737")));
        handler.post(new Runnable() {
            @Override
            public void run() {
                // A stop before the report arrives drops it, as a stopped client reports nothing.
                if (started) {
                    for (BDLocationListener listener : new ArrayList<>(listeners)) {
                        listener.onReceiveLocation(location);
                    }
                }
            }
        });
    }

    public void stop() {
        started = false;
    }
}
