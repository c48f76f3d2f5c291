package ru.welsavia.channelone.tv1player;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String LIBRARY_PACKAGE_NAME = "ru.welsavia.channelone.tv1player";
  public static final String BUILD_TYPE = "release";
  // Fields from build type: release
  public static final String API_URL_HLS_SESSION = "http://stream.1tv.ru/";
  public static final String CHANNEL_ONE_TRACKER_NAME = "tv1mobile/android";
  public static final String SDK_VERSION = "5.0.3";
}
