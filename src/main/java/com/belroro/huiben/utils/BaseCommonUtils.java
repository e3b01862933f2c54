/*
 * Returns a random int in [0, range), using a new Random on each call. range must be positive, or
 * nextInt throws IllegalArgumentException.
 */
package com.belroro.huiben.utils;

import java.util.Random;

public class BaseCommonUtils {

    /**
     * 生成指定范围的随机数
     * @param range
     * @return
     */
    public static int makeRandom(int range) {
        Random random = new Random();
        return random.nextInt(range);
    }
}
