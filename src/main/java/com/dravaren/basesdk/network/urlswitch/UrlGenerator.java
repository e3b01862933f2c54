/*
 * Builds a service base URL from a tag and a host index that cycles 1, 2, 3, 1 and is shared by
 * every caller. The system property vt.hostFormat, when set, replaces the default format.
 */
package com.dravaren.basesdk.network.urlswitch;

import android.annotation.SuppressLint;

public class UrlGenerator {
    private static final String NORMAL_HOST_FORMAT = "https://%s-api%d.api-host.example/api-%s/";
    private static final String QA_HOST_FORMAT = "http://%s-api%d.qa-host.example/api-%s/";
    public static final String TAG = "UrlGenerator";

    private static int index = 1;

    @SuppressLint("DefaultLocale")
    public static String getServiceHost(String tag) {
        return String.format(System.getProperty("vt.hostFormat", NORMAL_HOST_FORMAT), tag, index, tag);
    }

    public static synchronized void switchHost() {
        if (index < 3) {
            index++;
        } else {
            index = 1;
        }
    }


}
