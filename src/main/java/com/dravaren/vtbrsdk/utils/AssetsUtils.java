/*
 * Opens files from the app's assets. init must run before openFd, which otherwise fails on a null
 * context.
 */
package com.dravaren.vtbrsdk.utils;

import android.content.Context;
import android.content.res.AssetFileDescriptor;

import java.io.IOException;

/**
 * Opens the app's assets by name (the system sounds).
 */
public class AssetsUtils {
    private static Context sContext;

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    public static AssetFileDescriptor openFd(String name) throws IOException {
        return sContext.getAssets().openFd(name);
    }
}
