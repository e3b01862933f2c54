/*
 * Debounces clicks per view. Views are weak keys, so the map does not keep views in memory.
 */
package com.belroro.huiben.utils;

import android.os.SystemClock;
import android.view.View;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Debounce: a second click on the same view within CLICK_INTERVAL is invalid.
 */
public class AntiShakeUtils {
    private static final long CLICK_INTERVAL = 500;
    private static final Map<View, Long> sLastClickTimes = new WeakHashMap<>();

    public static boolean isInvalidClick(View v) {
        long now = SystemClock.uptimeMillis();
        Long last = sLastClickTimes.get(v);
        // A rejected click does not update the stored time. Clicks at 1000, 1300 and 1600 ms give
        // valid, invalid, valid: 1600 − 1000 = 600, which is not less than 500.
        if (last != null && now - last < CLICK_INTERVAL) {
            return true;
        }
        sLastClickTimes.put(v, now);
        return false;
    }
}
