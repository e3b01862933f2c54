package com.dravaren.vtbrsdk.utils;

import android.content.Context;

import java.io.File;

/**
 * SDK路径
 */
public class PathUtils {

    /** The SDK's own folder for book resources (one subfolder per book); it is emptied on every init. */
    public static String getDownloadDirPath(Context context) {
        return new File(context.getCacheDir(), "vtbr_download").getAbsolutePath();
    }
}
