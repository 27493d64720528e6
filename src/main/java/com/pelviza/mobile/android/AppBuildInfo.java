/*
 * Holds compile-time constants that describe this build: its application id, build type, flavor
 * and version, plus on/off switches for logging, strict mode, caching, analytics and calendar
 * sync. They are static final primitives and strings, so Java inlines them into the code that
 * reads them, and changing one needs those readers rebuilt.
 */
package com.pelviza.mobile.android;

public final class AppBuildInfo {

    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.pelviza.mobile.android";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "google";
    public static final int VERSION_CODE = 70002019;
    public static final String VERSION_NAME = "7.00.02.019";

    public static final boolean LOGGING_ENABLED = true;
    public static final String DEVELOPMENT_ID = "android.wfc.develop";
    public static final boolean STRICT_MODE = false;
    public static final boolean CACHE_ENABLED = true;
    public static final boolean ANALYTICS_ENABLED = true;

    // Read by FeatureFlags as "CALSYNC": off in this release build (calendar sync's Apply is unfinished).
    public static final boolean FEATURE_CALSYNC = false;
}
