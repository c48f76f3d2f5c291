/*
 * Implements ValvoroTVPlayerListener with a body that returns Unit for each callback. Every
 * player, advert, control, timeline, resolution and error notification sent to it is dropped, so
 * an instance can fill a listener slot without reacting to anything.
 */
package ru.welsavia.channelone.tv1player.player

class EmptyValvoroTvPlayerListener : ValvoroTVPlayerListener {

    override fun onAdvertValvoroTVPlayer(advert: Boolean) = Unit

    /**
     * Fatal errors are also discarded silently, with nothing logged or rethrown.
     */
    override fun onErrorValvoroTVPlayer(msg: String?, code: VideoPlayer.ErrorCode?, isFatal: Boolean) = Unit

    override fun onInitValvoroTVPlayer(valvoroTVPlayer: ValvoroTvPlayerApi?) = Unit

    override fun onMute(mute: Boolean) = Unit

    override fun onNextClick() = Unit

    override fun onPauseClick() = Unit

    override fun onPausedAdvertValvoroTVPlayer() = Unit

    override fun onPlayClick() = Unit

    override fun onPlaylistNext() = Unit

    override fun onPreviousClick() = Unit

    override fun onQualityClick() = Unit

    override fun onSeek(position: Int) = Unit

    override fun onSkipNext() = Unit

    override fun onSkipPrevious() = Unit

    override fun onStopClick() = Unit

    override fun onTimelineChanged(timestamp: Long) = Unit

    override fun onTimezoneChanged(timezone: String?) = Unit

    override fun onVideoResolutionChanged(width: Int, height: Int) = Unit
}
