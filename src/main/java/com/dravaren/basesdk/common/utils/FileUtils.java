package com.dravaren.basesdk.common.utils;

import java.io.File;

public class FileUtils {
    /**
     * Deletes the directory with everything inside it. Returns false when it could not be removed,
     * for example because it did not exist.
     */
    public static boolean deleteDir(File dir) {
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteDir(child);
            }
        }
        return dir.delete();
    }
}
