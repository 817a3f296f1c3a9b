package com.selritec.tp3gp2;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.selritec.tp3gp2";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 1121;
  public static final String VERSION_NAME = "0.8.3";
}
