package com.app.jitya;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.app.jitya";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final int VERSION_CODE = 321;
    public static final String VERSION_NAME = "35.1";
}
