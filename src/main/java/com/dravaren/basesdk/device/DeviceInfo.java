package com.dravaren.basesdk.device;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.dravaren.basesdk.VTBaseConfigure;

import java.util.UUID;

public class DeviceInfo {
    private static String sDeviceId;

    /**
     * Loads the device id of VTBaseConfigure.udidType, creating it on first use. It is kept in
     * preferences, so the id stays the same across runs.
     */
    public static synchronized void init(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("vt_device", Context.MODE_PRIVATE);
        String key = VTBaseConfigure.udidType.name();
        sDeviceId = prefs.getString(key, null);
        if (sDeviceId == null) {
            sDeviceId = UUID.randomUUID().toString();
            prefs.edit().putString(key, sDeviceId).apply();
        }
    }

    /** Null until init has run. */
    public static String getDeviceId() {
        return sDeviceId;
    }

    /** The device model, sent with each upload. */
    public static String getDevice() {
        return Build.MODEL;
    }
}
