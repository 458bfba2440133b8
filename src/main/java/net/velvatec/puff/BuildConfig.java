package net.velvatec.puff;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;

  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "puff2";
  public static final String APPLICATION_ID = "net.velvatec.puff2";
  public static final int VERSION_CODE = 259;
  public static final String VERSION_NAME = "v2.1-7-g0b2add5-259";
  public static final long TIMESTAMP = 1655894975637L;
}
