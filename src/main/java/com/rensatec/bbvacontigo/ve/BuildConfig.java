package com.rensatec.bbvacontigo.ve;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.obrimex.bancamovil";
  public static final String BUILD_TYPE = "debug";
  public static final String FLAVOR = "dev";
  public static final int VERSION_CODE = 250;
  public static final String VERSION_NAME = "5.0.0.20210303";
}
