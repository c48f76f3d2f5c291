/*
 * Combines the view, statistics, callback-registration, player-listener and internal interfaces
 * into one player API type, plus a seek-permission listener.
 */
package ru.welsavia.channelone.tv1player.player;

public interface ValvoroTvPlayerApi extends
        ValvoroTVPlayerView,
        StatisticMethods,
        ValvoroTVPlayerCallbacks,
        VideoPlayerCallbacks,
        ValvoroTVPlayerInternalInterface {

    interface OnSeekAllowedChangeListener {

        /**
         * Called with the new value whenever seeking becomes allowed or disallowed.
         */
        void OnSeekAllowedChange(boolean isSeekAllowed);

    }

}
