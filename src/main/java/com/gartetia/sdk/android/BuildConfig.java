package com.gartetia.sdk.android;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.gartetia.sdk.android";
  public static final String BUILD_TYPE = "release";
  public static final String CUSTOM_API_URL = "";
}
