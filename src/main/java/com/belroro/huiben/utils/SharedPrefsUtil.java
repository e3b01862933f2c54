/*
 * Stores app settings as typed key-value pairs in Android SharedPreferences. Every public accessor
 * goes through a private typed helper that opens the preferences file via the application context
 * on each call. Writes use apply(), so the in-memory value changes at once and the disk write
 * happens later. The license and auth-flag getters copy a value from the legacy file into the
 * current file before reading.
 */
package com.belroro.huiben.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Every value lives in the private "dravaren-app" file. Only the license and auth flag also read
 * the legacy "WTHUIBEN" file. Getters return their default (empty string, false or 0) until a
 * value is written.
 */
public class SharedPrefsUtil {

    private static final String FILE_NAME = "dravaren-app";

    private static final String KEY_AGREEMENT = "agreement";
    private static final String KEY_LICENSE = "license";
    private static final String KEY_APP_AUTH_FLAG = "appAuth";
    private static final String KEY_APP_AUTH_FLAG_OLD = "isAppAuth";

    private static final String KEY_U_DEVICEID = "u_deviceid";
    private static final String KEY_REGIST_QRCOD = "RegistQRCod";

    private static final String KEY_ADVERT_SHOW_TICK = "advertShowTick";

    private static final String KEY_OPEN_EYE_MODE= "openEyeMode";

    /**
     * Stored as an int with default 0.
     */
    private static final String KEY_OPEN_VIEW    = "openView";
    
    public static void setLicense(Context context, String license){
        SharedPrefsUtil.putString(context,KEY_LICENSE,license);
    }

    public static String getLicense(Context context){
        // While the legacy file holds a license, each read copies it over the current value when
        // they differ. A value set with setLicense("B") is thus replaced by a legacy "A" on the
        // next getLicense, which returns "A".
        SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences("WTHUIBEN", Context.MODE_PRIVATE);
        if (sharedPreferences.contains("license")) {
            String license = sharedPreferences.getString("license", "");
            if (!license.equals(SharedPrefsUtil.getString(context, KEY_LICENSE, ""))) {
                // apply() updates memory immediately, so the read below already sees the copied
                // value.
                SharedPrefsUtil.putString(context, KEY_LICENSE,license);
            }
        }
        return SharedPrefsUtil.getString(context,KEY_LICENSE,"");
    }

    public static void setUDeviceid(Context context, String deviceid){
        SharedPrefsUtil.putString(context,KEY_U_DEVICEID,deviceid);
    }

    public static String getUDeviceid(Context context){
        return SharedPrefsUtil.getString(context,KEY_U_DEVICEID,"");
    }

    public static void setRegistQRCode(Context context, String str){
        SharedPrefsUtil.putString(context,KEY_REGIST_QRCOD,str);
    }

    public static String getRegistQRCode(Context context){
        return SharedPrefsUtil.getString(context,KEY_REGIST_QRCOD,"");
    }

    public static boolean getAgreement(Context context) {
        return SharedPrefsUtil.getBoolean(context,KEY_AGREEMENT,false);
    }

    public static void setAgreement(Context context, boolean agreement) {
        SharedPrefsUtil.putBoolean(context,KEY_AGREEMENT,agreement);
    }

    public static boolean getAppAuthFlag(Context context) {
        // Same copy-on-read as getLicense: while the legacy "isAppAuth" key exists, its value
        // overrides whatever setAppAuthFlag stored.
        SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences("WTHUIBEN", Context.MODE_PRIVATE);
        if (sharedPreferences.contains(KEY_APP_AUTH_FLAG_OLD)) {
            boolean appAuth = sharedPreferences.getBoolean("isAppAuth", false);
            if (appAuth != SharedPrefsUtil.getBoolean(context, KEY_APP_AUTH_FLAG, false)) {
                SharedPrefsUtil.putBoolean(context,KEY_APP_AUTH_FLAG,appAuth);
            }
        }
        return SharedPrefsUtil.getBoolean(context,KEY_APP_AUTH_FLAG,false);
    }

    public static void setAppAuthFlag(Context context, boolean appAuthFlag) {
        SharedPrefsUtil.putBoolean(context,KEY_APP_AUTH_FLAG,appAuthFlag);
    }

    /**
     * Long value with default 0.
     */
    public static long getAdvertShowTick(Context context) {
        return SharedPrefsUtil.getLong(context,KEY_ADVERT_SHOW_TICK,0);
    }

    public static void setAdvertShowTick(Context context, long advertShowTick) {
        SharedPrefsUtil.putLong(context,KEY_ADVERT_SHOW_TICK,advertShowTick);
    }

    public static boolean getOpenEyeMode(Context context) {
        return SharedPrefsUtil.getBoolean(context,KEY_OPEN_EYE_MODE,false);
    }

    public static void setOpenEyeMode(Context context, boolean openEyeModel) {
        SharedPrefsUtil.putBoolean(context,KEY_OPEN_EYE_MODE, openEyeModel);
    }

    public static int getOpenView(Context context) {
        return SharedPrefsUtil.getInt(context,KEY_OPEN_VIEW, 0);
    }

    public static void setOpenView(Context context, int openView) {
        SharedPrefsUtil.putInt(context,KEY_OPEN_VIEW, openView);
    }

    private static String getString(Context context, String key, String defaultValue) {
        // The application context lets callers pass any Context and still reach the same app-wide
        // preferences.
        SharedPreferences preferences = context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        return preferences.getString(key, defaultValue);
    }

    private static void putString(Context context, String key, String value) {
        SharedPreferences preferences = context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        // apply() writes to disk asynchronously and does not report failure.
        preferences.edit().putString(key, value).apply();
    }

    private static boolean getBoolean(Context context, String key, boolean defaultValue) {
        SharedPreferences preferences = context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        return preferences.getBoolean(key, defaultValue);
    }

    private static void putBoolean(Context context, String key, boolean value) {
        SharedPreferences preferences = context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        preferences.edit().putBoolean(key, value).apply();
    }

    private static int getInt(Context context, String key, int defaultValue) {
        SharedPreferences preferences = context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        return preferences.getInt(key, defaultValue);
    }

    private static void putInt(Context context, String key, int value) {
        SharedPreferences preferences = context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        preferences.edit().putInt(key, value).apply();
    }

    private static long getLong(Context context, String key, long defaultValue) {
        SharedPreferences preferences = context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        return preferences.getLong(key, defaultValue);
    }

    private static void putLong(Context context, String key, long value) {
        SharedPreferences preferences = context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        preferences.edit().putLong(key, value).apply();
    }

}
