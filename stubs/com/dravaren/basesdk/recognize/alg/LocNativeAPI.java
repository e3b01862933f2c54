// Stand-in for the finger location part of the native K12SDK library (not available as a package).
// Plain Java: the location data is the UTF-8 text "sx,sy,tx,ty"; a point (x, y) in image pixels
// maps to (x*sx+tx, y*sy+ty) in page coordinates.
package com.dravaren.basesdk.recognize.alg;

import java.nio.charset.StandardCharsets;

public class LocNativeAPI {
    private float[] transform;
    private Point2f lastPoint;

    /** Callers pass cloud params, image params and the preview size; the stand-in needs none. */
    public void initParams(String cloudParams, String imageParams, int previewW, int previewH) {
    }

    /** Returns 0 when the data was understood, -1 otherwise (the last good data stays). */
    public int locUnpack(byte[] data) {
        String[] parts = new String(data, StandardCharsets.UTF_8).trim().split(",");
        if (parts.length != 4) {
            return -1;
        }
        float[] t = new float[4];
        try {
            for (int i = 0; i < 4; i++) {
                t[i] = Float.parseFloat(parts[i].trim());
            }
        } catch (NumberFormatException e) {
            return -1;
        }
        transform = t;
        return 0;
    }

    /** Page coordinates of the points, or null before any location data. */
    public Point2f[] locPoint(Point2f[] points) {
        float[] t = transform;
        if (t == null) {
            return null;
        }
        Point2f[] out = new Point2f[points.length];
        for (int i = 0; i < points.length; i++) {
            out[i] = new Point2f(points[i].x * t[0] + t[2], points[i].y * t[1] + t[3]);
        }
        if (out.length > 0) {
            lastPoint = out[0];
        }
        return out;
    }

    /**
     * Callers pass rectangles {left, top, right, bottom} in page coordinates, their panel ids and an
     * offset. Returns the indexes of the rectangles holding the last located point, shifted by the
     * offset.
     */
    public int[] getAvailableFDFrameIndexes(float[][] rects, int[] panelIds, float offsetX, float offsetY) {
        Point2f p = lastPoint;
        if (p == null || rects == null) {
            return new int[0];
        }
        float x = p.x + offsetX;
        float y = p.y + offsetY;
        int[] found = new int[rects.length];
        int n = 0;
        for (int i = 0; i < rects.length; i++) {
            if (x >= rects[i][0] && x <= rects[i][2] && y >= rects[i][1] && y <= rects[i][3]) {
                found[n++] = i;
            }
        }
        int[] result = new int[n];
        System.arraycopy(found, 0, result, 0, n);
        return result;
    }
}
