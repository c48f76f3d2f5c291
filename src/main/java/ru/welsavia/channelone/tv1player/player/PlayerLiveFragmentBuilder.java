package ru.welsavia.channelone.tv1player.player;

public class PlayerLiveFragmentBuilder extends PlayerFragmentBuilder {

  /**
   * Uses the given config URL.
   */
  public void buildWithRemoteConfig(String configUrl) {
    bundle.putString(PlayerFragmentArguments.ARG_REMOTE_CONFIG_URL, configUrl);
  }

  /**
   * Add custom controls res id.
   * Pass id of xml res with your controls for video player.
   */
  public void addCustomControlsResource(final Integer resLiveStreamControls) {
    // The bundle is never null here in the shown code; the null check only skips the write.
    if (bundle != null) {
      // Unboxing throws NullPointerException when the Integer passed in is null.
      bundle.putInt(PlayerFragmentArguments.ARG_RES_LIVE_STREAM_CONTROLS, resLiveStreamControls);
    }
  }

  /**
   * Set timezone (tz database name)
   */
  public void setTimezone(String tzDatabaseName) {
    if (bundle != null) {
      // Expected as a tz database name; the string is stored unchecked.
      bundle.putString(PlayerFragmentArguments.ARG_TIMEZONE, tzDatabaseName);
    }
  }

  /**
   * Whether playback starts right after initialization
   */
  public void playAfterInit(boolean playAfterInit) {
    if (bundle != null) {
      bundle.putBoolean(PlayerFragmentArguments.ARG_IS_PLAY_AFTER_INIT, playAfterInit);
    }
  }

  /**
   * Set initial bitrate for stream
   */
  public void setInitialBitrate(int initialBitrate) {
    if (bundle != null) {
      // Stored unchecked, so zero or negative values pass through to the fragment.
      bundle.putInt(PlayerFragmentArguments.ARG_INITIAL_BITRATE, initialBitrate);
    }
  }
}
