/*
 * Defines the contract between the player and its control panel. The player pushes state in, such
 * as visibility, loading, buffer and time info, play, pause, seek and stop states, navigation
 * buttons and mute. The panel reports user input back through a registered Actions listener. Two
 * do-nothing instances, one Actions and one toolbar listener, are provided as interface constants.
 */
package ru.welsavia.channelone.tv1player.player;

import ru.welsavia.channelone.tv1player.entities.Subtitle;
import ru.welsavia.channelone.tv1player.widget.ValvoroPlayerToolbarListener;

/**
 * Playback control panel of the player.
 */
public interface VideoPanel {

  void hide();

  void show();

  void hasSubtitles(boolean hasSubtitles);

  void setSubtitle(Subtitle subtitle);

  void showEmptyState();

  void showLoading();

  void hideLoading();

  void setBufferInfo(int bufferInfo);

  /**
   * The player's duration and current position, both in milliseconds.
   */
  void setTimeInfo(int duration, int currentPosition);

  void showStopState();

  void showPlayState();

  void showSeekState();

  void showPauseState();

  void showNextButton();

  void showPreviousButton();

  void hideNextButton();

  void hidePreviousButton();

  boolean isVisible();

  /**
   * Where the panel sends user input; passing emptyActionsListener receives every event and
   * ignores it.
   */
  void setActionsListener(Actions listener);

  void showMuteState(boolean muted);

  void gone();

  void disable();

  void enable();

  void isTvPlayer(boolean isTv);

  void setToolbarControl(ValvoroPlayerToolbarListener listener);

  void release();

  interface Actions {

    void onStopClick();

    void onPauseClick();

    void onPlayClick();

    void onNextClick();

    void onPreviousClick();

    void onQualityClick();

    void onSubtitlesClick();

    void onSeek(int seekTo);

    void onStartInteractionWithPanel();

    /**
     * The flag says whether the interaction was a click.
     */
    void onStopInteractionWithPanel(boolean isClick);

    void onContinueInteractionWithPanel();
  }

  /**
   * Interface fields are implicitly public static final, so this one instance is shared by every
   * user, and its show and hide do nothing.
   */
  ValvoroPlayerToolbarListener emptyVitirnaToolbarListener = new ValvoroPlayerToolbarListener() {
    @Override
    public void show() {
    }

    @Override
    public void hide() {
    }
  };

  /**
   * A shared Actions instance in which all eleven callbacks have empty bodies, so any event sent
   * to it is dropped.
   */
  Actions emptyActionsListener = new Actions() {
    @Override
    public void onStopClick() {

    }

    @Override
    public void onPauseClick() {

    }

    @Override
    public void onPlayClick() {

    }

    @Override
    public void onNextClick() {

    }

    @Override
    public void onPreviousClick() {

    }

    @Override
    public void onQualityClick() {

    }

    @Override
    public void onSubtitlesClick() {

    }

    @Override
    public void onSeek(int seekTo) {

    }

    @Override
    public void onStartInteractionWithPanel() {

    }

    @Override
    public void onStopInteractionWithPanel(boolean isClick) {

    }

    @Override
    public void onContinueInteractionWithPanel() {

    }
  };

}
