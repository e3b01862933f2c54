/*
 * Wraps one VTLogger and exposes five level methods. Each method passes the stack element from
 * VTLogger.getCallerStackTraceElement together with the tag and the text.
 */
package com.belroro.huiben.utils;

import com.dravaren.basesdk.logger.VTLogger;

/**
 * 日志管理类
 */

public class LogUtils {
    /**
     * Built once when the class is first used and shared by all five methods, so its settings stay
     * fixed for the life of the process.
     */
    private static VTLogger logger = new VTLogger.Builder()
            .setDebuggable(false)//默认关闭
            .setLogLevel(5)
            .setAppID("YOUR_APP_ID")
            .build();

    //Info级别
    public static void i(String tag, String content) {
        logger.i(VTLogger.getCallerStackTraceElement(), tag, content);
    }

    //Verbose级别
    public static void v(String tag, String content) {
        logger.v(VTLogger.getCallerStackTraceElement(), tag, content);
    }

    //Debug级别
    public static void d(String tag, String content) {
        logger.d(VTLogger.getCallerStackTraceElement(), tag, content);
    }

    //Warn级别
    public static void w(String tag, String content) {
        logger.w(VTLogger.getCallerStackTraceElement(), tag, content);
    }

    //Error级别
    public static void e(String tag, String content) {
        logger.e(VTLogger.getCallerStackTraceElement(), tag, content);
    }
}
