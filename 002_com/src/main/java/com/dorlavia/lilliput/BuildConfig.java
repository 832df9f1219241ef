package com.dorlavia.lilliput;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.dorlavia.nitka";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "nitka";
  public static final int VERSION_CODE = 8;
  public static final String VERSION_NAME = "0.08";
}
