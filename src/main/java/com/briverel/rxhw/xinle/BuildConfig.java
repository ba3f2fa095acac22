package com.briverel.rxhw.xinle;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.shacheng.zhengba28.xinle";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "xinle28";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0.0";
}
