package com.zalvetor.snake3d;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.zalvetor.snake3d";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "armv7";
  public static final int VERSION_CODE = 2140101;
  public static final String VERSION_NAME = "1.1";
}
