package com.dravaren.basesdk.common;

/**
 * Device and algorithm settings. The defaults match the camera's 640x480 preview with a centred
 * 320x240 region of interest; the authentication answer may change finger support.
 */
public class DeviceConfig {
    private static boolean supportFinger = true;

    public static boolean isSupportFinger() {
        return supportFinger;
    }

    public static void setSupportFinger(boolean support) {
        supportFinger = support;
    }

    public static int getPreviewWidth() {
        return 640;
    }

    public static int getPreviewHeight() {
        return 480;
    }

    public static int getRoiX() {
        return 160;
    }

    public static int getRoiY() {
        return 120;
    }

    public static int getRoiWidth() {
        return 320;
    }

    public static int getRoiHeight() {
        return 240;
    }

    public static String getCloudParams() {
        return "";
    }

    public static String getImageParams() {
        return "";
    }
}
