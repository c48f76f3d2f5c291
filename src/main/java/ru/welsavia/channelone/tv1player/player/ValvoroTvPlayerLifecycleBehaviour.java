/*
 * Package-private lifecycle hooks for hiding and resuming the player, with flags for background
 * playback and picture-in-picture.
 */
package ru.welsavia.channelone.tv1player.player;

interface ValvoroTvPlayerLifecycleBehaviour {

    void hidePlayer(boolean isPlayingInBackground);

    void setHiddenState(boolean isHidden);

    void resumeFromBackground(boolean isPlayingInBackground);

    void setIsInPictureOnPicture(boolean isInPictureOnPicture);
}
