package ru.welsavia.channelone.tv1player.widget;

/**
 * Listener for tracking change of the player's in fullscreen/notfullscreen mode
 */
public interface OnFullScreenChangeListener {
    /**
     * Called with true when entering fullscreen and false when leaving it.
     */
    void onFullScreenChanged(boolean isFullScreen);
}
