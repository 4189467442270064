package com.ironsource.adapters.voodoo;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.ironsource.adapters.voodoo";
  public static final String BUILD_TYPE = "release";
  public static final String COMPILE_SDK_VERSION = "34";
  public static final String SDK_VERSION = "4.13.6";
  public static final String ADAPTER_VERSION = "4.13.6.1";
  public static final String EXTRA_FEATURE_VERSION = "4.13.6.1";
}
