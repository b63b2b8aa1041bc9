package com.valnovo;

public final class BuildConfig {
  public static final boolean DEBUG = false;

  public static final String APPLICATION_ID = "com.valnovo";

  public static final String BUILD_TYPE = "release";

  public static final String FLAVOR = "fullversion";

  public static final int VERSION_CODE = 46;

  public static final String VERSION_NAME = "1.0.55";

  public static final String TranzilaUser = "demoterminal";
}
