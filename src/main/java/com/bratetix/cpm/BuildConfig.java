package com.bratetix.cpm;

/**
 * Build constants (the Android Gradle plugin would generate this class).
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.bratetix.cpm";
    public static final int VERSION_CODE = 1;
    public static final String VERSION_NAME = "1.0";
}
