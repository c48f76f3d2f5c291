/*
 * Declares the events a player can report to one listener, covering preparation, start, pause and
 * resume, completion, seeking, mute, subtitles, buffering, errors and time updates.
 */
package ru.welsavia.channelone.tv1player.player

import ru.welsavia.channelone.tv1player.entities.Subtitle

interface PlayerCallbacks {
    fun onPreparing()
    fun onPrepared()
    fun onStarted()
    fun onPause()
    fun onResume()
    fun onPlaybackComplete()
    fun onSeekComplete()
    fun onStartSeek()
    fun onMute(enabled: Boolean)
    fun onSubtitlesReceived(isReceived: Boolean)
    fun onSubtitlesChanged(subtitles: Subtitle?)
    fun updateBufferingInfo(percent: Int)
    /**
     * ex is nullable, so implementations must handle an error reported without an exception.
     */
    fun onError(ex: Exception?)
    fun updateTimeInfo(duration: Int, currentPosition: Int)
    fun onTimeLineChanged(timestamp: Long)

    /**
     * Empty ignores every event and holds no state, so one shared instance can serve as the
     * non-null default listener.
     */
    object Empty : PlayerCallbacks {
        override fun onPreparing() {}

        override fun onPrepared() {}

        override fun onStarted() {}

        override fun onPause() {}

        override fun onResume() {}

        override fun onPlaybackComplete() {}

        override fun onSeekComplete() {}

        override fun onMute(enabled: Boolean) {}
        override fun onStartSeek() {}

        override fun onSubtitlesReceived(isReceived: Boolean) {}

        override fun onSubtitlesChanged(subtitles: Subtitle?) {}

        override fun updateBufferingInfo(percent: Int) {}

        override fun onError(ex: Exception?) {}

        override fun updateTimeInfo(duration: Int, currentPosition: Int) {}
        override fun onTimeLineChanged(timestamp: Long) {}
    }
}
