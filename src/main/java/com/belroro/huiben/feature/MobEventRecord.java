/*
 * Writes each usage event to the log at info level, under one tag, as a verb (click, open or
 * close) followed by the numeric id.
 */
package com.belroro.huiben.feature;

import com.belroro.huiben.utils.LogUtils;

/**
 * Usage events (clicks, switch open/close), recorded to the log.
 */
public class MobEventRecord {
    private static final String TAG = "MobEventRecord";

    public static void recordClickEvent(int id) {
        LogUtils.i(TAG, "click " + id);
    }

    public static void recordOpenEvent(int id) {
        LogUtils.i(TAG, "open " + id);
    }

    public static void recordCloseEvent(int id) {
        LogUtils.i(TAG, "close " + id);
    }
}
