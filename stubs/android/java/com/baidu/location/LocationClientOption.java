/*
 * Stand-in for the Baidu location SDK (a device and remote service that cannot be had here).
 * The options change nothing: the stand-in reports one fix per start.
 */
package com.baidu.location;

public class LocationClientOption {

    public void setCoorType(String coorType) {
    }

    public void setScanSpan(int scanSpan) {
    }

    public void setOpenGps(boolean openGps) {
    }

    public void setLocationNotify(boolean locationNotify) {
    }
}
