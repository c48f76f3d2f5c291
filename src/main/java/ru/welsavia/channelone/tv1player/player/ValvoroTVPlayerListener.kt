/*
 * Callback contract through which the player reports playback button clicks, errors,
 * initialization, advert state, timeline, seek, mute, resolution and orbit changes to its host.
 * Empty overrides every callback with an empty body, so a host can pass it instead of null and
 * ignore all events.
 */
package ru.welsavia.channelone.tv1player.player

import ru.welsavia.channelone.tv1player.player.model.OrbitInfo

interface ValvoroTVPlayerListener {

    fun onNextClick()

    fun onPauseClick()

    fun onPlayClick()

    fun onPreviousClick()

    fun onStopClick()

    /**
     * Both the message and the error code are nullable, so implementations must handle either one
     * being missing.
     */
    fun onErrorValvoroTVPlayer(error: String?, code: VideoPlayer.ErrorCode?)

    /**
     * The player API argument is nullable.
     */
    fun onInitValvoroTVPlayer(valvoroTVPlayer: ValvoroTvPlayerApi?)

    fun onAdvertValvoroTVPlayer(isAdvertPlaying: Boolean)

    fun onPausedAdvertValvoroTVPlayer()

    fun onTimelineChanged(timestamp: Long)

    /**
     * Takes an Int position, while onTimelineChanged takes a Long timestamp.
     */
    fun onSeek(position: Int)

    fun onPlaylistNext()

    fun onQualityClick()

    fun onMute(isMuting: Boolean)

    fun onSubtitlesButtonClick()

    fun onSkipNext()

    fun onSkipPrevious()

    /**
     * Reports the video size as a width and a height.
     */
    fun onVideoResolutionChanged(width: Int, height: Int)

    fun onOrbitChanged(orbitInfo: OrbitInfo)

    object Empty : ValvoroTVPlayerListener {
        override fun onNextClick() {}
        override fun onPauseClick() {}
        override fun onPlayClick() {}
        override fun onPreviousClick() {}
        override fun onStopClick() {}
        override fun onErrorValvoroTVPlayer(error: String?, code: VideoPlayer.ErrorCode?) {}
        override fun onInitValvoroTVPlayer(valvoroTVPlayer: ValvoroTvPlayerApi?) {}
        override fun onAdvertValvoroTVPlayer(isAdvertPlaying: Boolean) {}
        override fun onPausedAdvertValvoroTVPlayer() {}
        override fun onTimelineChanged(timestamp: Long) {}
        override fun onSeek(position: Int) {}
        override fun onPlaylistNext() {}
        override fun onQualityClick() {}
        override fun onMute(isMuting: Boolean) {}
        override fun onSubtitlesButtonClick() {}
        override fun onSkipNext() {}
        override fun onSkipPrevious() {}
        override fun onVideoResolutionChanged(width: Int, height: Int) {}
        override fun onOrbitChanged(orbitInfo: OrbitInfo) {}
    }
}
