/*
 * Internal hook for showing or hiding the main video, with a flag for quick closing.
 */
package ru.welsavia.channelone.tv1player.player;

public interface ValvoroTVPlayerInternalInterface {

    void showMainVideo(boolean isShow, boolean isQuickClosable);

}
