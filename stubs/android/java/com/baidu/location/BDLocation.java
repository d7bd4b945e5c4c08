/*
 * Stand-in for the Baidu location SDK (a device and remote service that cannot be had here).
 * One location fix, as LocationClient reports it.
 */
package com.baidu.location;

public class BDLocation {

    private final double latitude;
    private final double longitude;

    BDLocation(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
