/*
 * Produces a device identifier: the platform's ANDROID_ID when it is non-empty, otherwise a random
 * UUID stored in the default preferences under deviceUuid.
 */
package com.lantator.www.library.android.common;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

/**
 * 系统信息
 */
public class SystemUtils {

    private static final String DEVICE_ID_KEY = "deviceUuid";

    /**
     * The device's ANDROID_ID; without one, a UUID generated once and kept in preferences.
     */
    public static String getDeviceId(Context context) {
        String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(deviceId)) {
            return deviceId;
        }
        deviceId = PreferenceUtils.getStringPref(context, DEVICE_ID_KEY, null);
        // A UUID is generated only when none is stored, so later calls return the same value;
        // clearing app data removes it, and a new one is made.
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = UUID.randomUUID().toString();
            PreferenceUtils.setStringPref(context, DEVICE_ID_KEY, deviceId);
        }
        return deviceId;
    }
}
