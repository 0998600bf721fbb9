package com.pelnonix.schoolinfocore;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.sia.fingervillees";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "fingervillees";
  public static final int VERSION_CODE = 655004;
  public static final String VERSION_NAME = "6.5.6";
}
