package com.dravaren.vtbrsdk.utils;

/**
 * 行为统计. Nothing is tracked yet; destory drops the instance so a new SDK init gets a fresh one.
 */
public class BehaviorTracker {
    private static BehaviorTracker sInstance;

    public static synchronized BehaviorTracker getInstance() {
        if (sInstance == null) {
            sInstance = new BehaviorTracker();
        }
        return sInstance;
    }

    public void destory() {
        synchronized (BehaviorTracker.class) {
            if (sInstance == this) {
                sInstance = null;
            }
        }
    }
}
