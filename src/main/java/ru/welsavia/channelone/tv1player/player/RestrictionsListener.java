/*
 * Lets restriction logic start the main video or a restriction and read the player state.
 */
package ru.welsavia.channelone.tv1player.player;

public interface RestrictionsListener {

  void startMainVideo();

  void startRestriction();

  VideoPlayer.State getPlayerState();
}
