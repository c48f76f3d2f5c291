/*
 * Declares the callbacks a player reports to its host. They cover timeline changes, main video
 * completion and errors, and the start, pause, completion and error of each ad kind (pre-roll,
 * mid-roll, pause-roll). They also cover stream player enabling and disabling, control clicks,
 * mute, seek, showing quality choices, and blackout start and finish.
 */
package ru.welsavia.channelone.tv1player.player

import ru.welsavia.channelone.tv1player.entities.Quality

interface CompletionCallbacks {

    fun onTimeLineChanged(timestamp: Long, timeZoneCorrection: Long)

    fun onMainVideoPlaybackCompleted()

    fun onMainVideoPlaybackError()

    /**
     * Each started callback carries the ad's id, while the paused, completed and error callbacks
     * carry none.
     */
    fun onPreRollStarted(adId: String)

    fun onPreRollPaused()

    fun onPreRollCompleted()

    fun onPreRollError()

    fun onMidRollStarted(adId: String)

    fun onMidRollPaused()

    fun onMidRollCompleted()

    fun onMidRollError()

    fun onPauseRollStarted(adId: String)

    fun onPauseRollPaused()

    fun onPauseRollCompleted()

    fun onPauseRollError()

    fun onStreamPlayerEnabled()

    fun onStreamPlayerDisabled(showProgressBar: Boolean)

    fun onTryToShowPreRoll()

    fun onStartMainVideo()

    fun onFirstPlayOrAdTracked()

    fun onPlayClick()

    fun onStopClick()

    fun onPauseClick()

    fun onNextClick()

    fun onPreviousClick()

    fun onQualityClick()

    fun showQualityControl(qualities: List<Quality>)

    fun onSubtitlesClick()

    fun onMute(mute: Boolean)

    fun onSeek(position: Int)

    fun onBlackoutStart(isNeedDefaultBlackoutMessage: Boolean)

    fun onBlackoutFinish(isNeedHideBlackoutMessage: Boolean)
}
