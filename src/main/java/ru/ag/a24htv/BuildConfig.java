package ru.ag.a24htv;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "ru.ag.a24htv";
  public static final String BUILD_TYPE = "release_24htv";
  public static final String FLAVOR = "play_market";
  public static final int VERSION_CODE = 528;
  public static final String VERSION_NAME = "2.8 (528)";
}
