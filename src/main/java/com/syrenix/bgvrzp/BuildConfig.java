package com.syrenix.bgvrzp;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.syrenix.bgvrzp";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "17.0.7";
  public static final int VERSION_CODE = 17;
}
