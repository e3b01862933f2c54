/*
 * Checks whether a given number of milliseconds has passed since a start time.
 */
package com.belroro.huiben.utils;

public class TimeUtils {

    /**
     * 判断指定的开始时间和当前时间，差值是否达到指定值，时间单位为毫秒
     *
     * @param startTime 计算开始时间
     * @param duration  时间间隔，毫秒
     */
    public static boolean isExceedTime(long startTime, long duration) {
        // A zero or negative duration counts as already passed.
        if (duration <= 0L) {
            return true;
        }

        long currentTime = System.currentTimeMillis();
        // Start 1000, now 1500, duration 600: 500 < 600, so false.
        if ((currentTime - startTime) < duration) {
            return false;
        }

        return true;
    }
}
