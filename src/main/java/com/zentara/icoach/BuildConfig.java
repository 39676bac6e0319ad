package com.zentara.icoach;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.zentara.icoach";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "yingyongbao_coach";
  public static final int VERSION_CODE = 120;
  public static final String VERSION_NAME = "1.2.0";
}
