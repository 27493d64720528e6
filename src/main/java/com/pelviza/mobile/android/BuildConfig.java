package com.pelviza.mobile.android;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig
{
   public static final boolean DEBUG = false;
   public static final String APPLICATION_ID = "com.pelviza.mobile.android";
   public static final String BUILD_TYPE = "release";
   public static final String FLAVOR = "google";
   public static final int VERSION_CODE = 60400040;
   public static final String VERSION_NAME = "6.04.00.040";

   // hard code build related flags
   public static final boolean LOCATION_SPOOFING_ALLOWED = false;
   public static final boolean SKIP_WHATS_NEW_PROMPT = true;
   public static final boolean ENABLE_WEBVIEW_DEBUGGING = false;
   public static final String JOB_NAME = "android.wfc.release";
   public static final boolean SHOW_STREAM_INFO = false;
}
