/*
 * Collects player settings in a Bundle, with each setter writing one PlayerFragmentArguments key,
 * and getResult passes that Bundle to ValvoroTVPlayerFragment.createNewInstance. Setters can be
 * called in any order. A repeated setter overwrites the earlier value, and newBuilder discards
 * everything set so far.
 */
package ru.welsavia.channelone.tv1player.player;

import android.os.Bundle;

class PlayerFragmentBuilder {

  /**
   * Protected so that PlayerLiveFragmentBuilder can add its own keys to the same Bundle.
   */
  protected Bundle bundle;

  public PlayerFragmentBuilder() {
    bundle = new Bundle();
  }

  /**
   * Replaces the Bundle instead of clearing it, so this builder no longer writes to a Bundle that
   * was already passed to getResult.
   */
  public void newBuilder() {
    bundle = new Bundle();
  }

  /**
   * Whether the fragment should be closed when exit is pressed.
   */
  public void setCloseFragmentWhenExitPressed(boolean isCloseFragmentWhenExit) {
    bundle.putBoolean(PlayerFragmentArguments.ARG_CLOSE_ACTIVITY_WHEN_NEGATIVE, isCloseFragmentWhenExit);
  }

  /**
   * Marks the player as running on a TV.
   */
  public void setIsTvPlayer(boolean isTvPlayer) {
    bundle.putBoolean(PlayerFragmentArguments.ARG_IS_TV, isTvPlayer);
  }

  public void setBackgroundColor(int color) {
    bundle.putInt(PlayerFragmentArguments.ARG_BACKGROUND_COLOR, color);
  }

  public void setCdnDomain(String domain) {
    bundle.putString(PlayerFragmentArguments.ARG_CUSTOM_CDN_DOMAIN, domain);
  }

  public void isValvoroLogoVisible(boolean isLogoVisible) {
    bundle.putBoolean(PlayerFragmentArguments.ARG_IS_LOGO_VISIBLE, isLogoVisible);
  }

  public void isProgressBarVisible(boolean isProgressBarVisible) {
    bundle.putBoolean(PlayerFragmentArguments.ARG_IS_PROGRESS_BAR_VISIBLE, isProgressBarVisible);
  }

  public void isPlayingInBackground(boolean isPlayingInBackground) {
    bundle.putBoolean(PlayerFragmentArguments.ARG_IS_PLAYING_IN_BACKGROUND, isPlayingInBackground);
  }

  public void isProgramTitleVisible(boolean isProgramTitleVisible) {
    bundle.putBoolean(PlayerFragmentArguments.ARG_IS_PROGRAM_TITLE_VISIBLE, isProgramTitleVisible);
  }

  /**
   * Passes this same Bundle object on, so setters called afterwards still write into it until
   * newBuilder runs.
   */
  public ValvoroTVPlayerFragment getResult() {
    return ValvoroTVPlayerFragment.createNewInstance(bundle);
  }
}
