package com.zalrevio.lastfmwrapper;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.zalrevio.lastfmwrapper";
  public static final String BUILD_TYPE = "release";
  public static final boolean ENABLE_LOGGING = false;
  public static final String LASTFM_ENDPOINT = System.getProperty("lastfm.api.url", "http://ws.audioscrobbler.com/");
  public static final String LASTFM_ENDPOINT_SECURE = System.getProperty("lastfm.api.url.secure", "https://ws.audioscrobbler.com/");
}
