package com.example.mycoop_7;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.example.mycoop_3";
    public static final String BUILD_TYPE = "debug";
    public static final boolean DEBUG = Boolean.parseBoolean("true");
    public static final String VERSION_NAME = "2.3.7.1";
    public static final int VERSION_CODE = 3;

}
