package com.dravaren.vtbrsdk;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  @Deprecated
  public static final String APPLICATION_ID = "com.dravaren.vtbrsdk";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 30201;
  public static final String VERSION_NAME = "3.2.1";
  public static final String HIMALAYA_URL = "http://api.ximalaya.com/ximalayaos-picture-book/";
  public static final String LIBRARY_PACKAGE_NAME = "com.dravaren.vtbrsdk";
  public static final int SERVER_TYPE = 0;
}
