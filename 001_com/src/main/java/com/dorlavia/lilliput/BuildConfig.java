package com.dorlavia.lilliput;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.dorlavia.vectora";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "vector";
  public static final int VERSION_CODE = 9;
  public static final String VERSION_NAME = "0.09";
}
