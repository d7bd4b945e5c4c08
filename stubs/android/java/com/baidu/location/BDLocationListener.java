/*
 * Stand-in for the Baidu location SDK (a device and remote service that cannot be had here).
 * Listener that LocationClient reports each location to.
 */
package com.baidu.location;

public interface BDLocationListener {

    void onReceiveLocation(BDLocation location);
}
