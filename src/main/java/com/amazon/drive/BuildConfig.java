package com.amazon.drive;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.amazon.drive";
  @Deprecated
  public static final String PACKAGE_NAME = "com.amazon.drive";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 2005510;
  public static final String VERSION_NAME = "1.0.1.32.1_2005510";
}
