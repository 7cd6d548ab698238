package com.obrimex.bancamovil;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.obrimex.bancamovil";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "LauncherSmartphone";
    public static final int VERSION_CODE = 111;
    public static final String VERSION_NAME = "1.0";
}
