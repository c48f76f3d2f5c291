/*
 * Registered as both a player listener and a media source listener, it turns each callback into
 * one Loggi line under the EventLogger sub-tag. Output therefore appears only while Loggi is
 * enabled. The track selector is optional and only supplies the renderer count.
 */
package ru.welsavia.channelone.tv1player.util

import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.Tracks
import com.google.android.exoplayer2.source.LoadEventInfo
import com.google.android.exoplayer2.source.MediaLoadData
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.MediaSourceEventListener
import com.google.android.exoplayer2.trackselection.MappingTrackSelector
import java.io.IOException

/**
 * Logs the player's states, errors, tracks and the media source's loads through Loggi.
 */
class EventLogger(private val trackSelector: MappingTrackSelector?) : Player.Listener, MediaSourceEventListener {

    companion object {
        private const val TAG = "EventLogger"
    }

    override fun onPlaybackStateChanged(playbackState: Int) {
        // Logs ExoPlayer's raw state int, e.g. 3 for Player.STATE_READY.
        Loggi.d(TAG, "state [$playbackState]")
    }

    override fun onIsPlayingChanged(isPlaying: Boolean) {
        Loggi.d(TAG, "isPlaying [$isPlaying]")
    }

    override fun onPlayerError(error: PlaybackException) {
        Loggi.e(TAG, "playerFailed [${error.errorCodeName}] ${error.message}")
    }

    override fun onTracksChanged(tracks: Tracks) {
        // With no selector, or no mapped track info yet, the count logs as 0.
        val rendererCount = trackSelector?.currentMappedTrackInfo?.rendererCount ?: 0
        Loggi.d(TAG, "tracks [${tracks.groups.size} groups, $rendererCount renderers]")
    }

    override fun onLoadError(
        windowIndex: Int,
        mediaPeriodId: MediaSource.MediaPeriodId?,
        loadEventInfo: LoadEventInfo,
        mediaLoadData: MediaLoadData,
        error: IOException,
        wasCanceled: Boolean
    ) {
        // wasCanceled is not logged, so a cancelled load reads the same as a failed one.
        Loggi.e(TAG, "loadError [${loadEventInfo.uri}] ${error.message}")
    }
}
