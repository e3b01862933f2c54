// Stand-in for the page-state detector of the native K12SDK library (not available as a package).
// Plain Java with a simple rule: a frame whose region of interest changed is "changed", the next
// frame that is steady again is "steady" (an upload is due), anything else is "still".
package com.dravaren.basesdk.recognize.alg;

public class VTStateDetector {
    public static final int STATE_STILL = 0;
    public static final int STATE_CHANGED = 1;
    public static final int STATE_STEADY = 2;
    /** A pixel changed when its grey level moved by more than this. */
    private static final int PIXEL_THRESHOLD = 32;

    private static int sWidth;
    private static int sHeight;
    private final int roiX;
    private final int roiY;
    private byte[] lastRoi;
    private boolean changed;

    /** Callers pass the region of interest: x, y, width, height within the preview. */
    public VTStateDetector(int roiX, int roiY, int roiWidth, int roiHeight) {
        this.roiX = roiX;
        this.roiY = roiY;
        sWidth = roiWidth;
        sHeight = roiHeight;
    }

    /** Detect mode; the stand-in has only one. */
    public void a(int flag) {
    }

    /** Detector state of an NV21 frame. */
    public int a(byte[] yuv, int previewW, int previewH) {
        byte[] roi = b(yuv, previewW, previewH);
        int changedPixels = 0;
        if (lastRoi != null) {
            for (int i = 0; i < roi.length; i++) {
                if (Math.abs((roi[i] & 0xff) - (lastRoi[i] & 0xff)) > PIXEL_THRESHOLD) {
                    changedPixels++;
                }
            }
        }
        // The region moved when more than 1/256 of its pixels changed (e.g. a finger came in).
        boolean moved = lastRoi == null || changedPixels * 256 > roi.length;
        lastRoi = roi;
        if (moved) {
            changed = true;
            return STATE_CHANGED;
        }
        if (changed) {
            changed = false;
            return STATE_STEADY;
        }
        return STATE_STILL;
    }

    /** The region's grey (Y) bytes, row-major, width b() x height a(). */
    public byte[] b(byte[] yuv, int previewW, int previewH) {
        byte[] out = new byte[sWidth * sHeight];
        for (int row = 0; row < sHeight; row++) {
            System.arraycopy(yuv, (roiY + row) * previewW + roiX, out, row * sWidth, sWidth);
        }
        return out;
    }

    /** Height of the uploaded image. */
    public static int a() {
        return sHeight;
    }

    /** Width of the uploaded image. */
    public static int b() {
        return sWidth;
    }
}
