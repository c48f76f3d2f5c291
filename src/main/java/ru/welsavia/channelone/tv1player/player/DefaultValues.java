/*
 * Holds the player's shared default constants: schedule periods, midroll timeout, network
 * timeouts, buffer sizes, and one cookie manager that is built once when the class loads.
 */
package ru.welsavia.channelone.tv1player.player;

import java.net.CookieManager;
import java.net.CookiePolicy;

public class DefaultValues {

  public static final long DEFAULT_RESTRICTIONS_SCHEDULE_PERIOD = 60_000L;
  public static final long MIN_RESTRICTIONS_SCHEDULE_PERIOD = 10_000L;
  public static final long DEFAULT_MIDROLL_TIMEOUT = 30_000L;

  static final int DEFAULT_CONNECT_TIMEOUT = 10_000;
  static final int DEFAULT_READ_TIMEOUT = 15_000;
  static final int HIDE_PANEL_TIME_IN_MILLIS = 3000;
  public static final int DEFAULT_AD_SCHEDULE_REFRESH_PERIOD = 20_000;

  public static final int DEFAULT_STREAM_BUFFERING_MARK = -1;

  public static final int DEFAULT_VALVORO_MIN_BUFFER_TIME_SIZE = 4_000;
  public static final int DEFAULT_VALVORO_MAX_BUFFER_TIME_SIZE = 5_000;
  public static final int DEFAULT_VALVORO_BUFFER_FOR_PLAYBACK = 1_500;
  public static final int DEFAULT_VALVORO_BUFFER_AFTER_REBUFFER = 3_000;

  /**
   * Static and shared, so every user sees one cookie store; ACCEPT_ORIGINAL_SERVER keeps only
   * cookies that come from the server that sent them.
   */
  static final CookieManager DEFAULT_COOKIE_MANAGER;

  static {
    DEFAULT_COOKIE_MANAGER = new CookieManager();
    DEFAULT_COOKIE_MANAGER.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
  }
}
