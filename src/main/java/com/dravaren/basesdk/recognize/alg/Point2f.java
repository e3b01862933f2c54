/*
 * Plain mutable float pair; callers read and write x and y directly.
 */
package com.dravaren.basesdk.recognize.alg;

public class Point2f {
    public float x;
    public float y;

    public Point2f(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
