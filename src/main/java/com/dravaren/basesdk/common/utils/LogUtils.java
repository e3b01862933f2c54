package com.dravaren.basesdk.common.utils;

import android.util.Log;

/**
 * Log wrapper of the base SDK. A null message is logged as "null".
 */
public class LogUtils {
    public static void v(String tag, String msg) {
        Log.v(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
