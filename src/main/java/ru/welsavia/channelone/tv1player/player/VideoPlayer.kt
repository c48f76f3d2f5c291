/*
 * Wraps a single ExoPlayer instance and turns its callbacks into a small playback state machine
 * plus many single-purpose listeners. prepareVideo builds the player and its DefaultTrackSelector
 * when needed, registers a Player.Listener that drives PREPARING, PREPARED, buffering, seeking,
 * completion and error handling, then builds a DASH, HLS or progressive source and prepares it.
 * start, pause, seekTo and stop toggle playWhenReady, update the state and start or stop a
 * coroutine that pushes position and duration to the UI once a second. Quality and subtitle
 * choices are applied as parameters on the shared track selector, using its current mapped track
 * info, so they have effect only after a preparation has produced that info. The ADVERT and
 * RESTRICTION states are set only from outside; the control methods leave them in place, and a
 * player error raised during ADVERT is held until the next start.
 */
package ru.welsavia.channelone.tv1player.player

import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.TypedValue
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.Format
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager
import com.google.android.exoplayer2.drm.DrmSessionManager
import com.google.android.exoplayer2.drm.ExoMediaDrm
import com.google.android.exoplayer2.drm.FrameworkMediaDrm
import com.google.android.exoplayer2.drm.HttpMediaDrmCallback
import com.google.android.exoplayer2.drm.UnsupportedDrmException
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.source.TrackGroup
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.trackselection.ExoTrackSelection
import com.google.android.exoplayer2.trackselection.MappingTrackSelector
import com.google.android.exoplayer2.ui.StyledPlayerView
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.upstream.DefaultDataSource
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import com.google.android.exoplayer2.upstream.HttpDataSource
import com.google.android.exoplayer2.util.Clock
import com.google.android.exoplayer2.util.Util
import com.google.android.exoplayer2.video.VideoSize
import java.util.LinkedList
import java.util.Queue
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import ru.welsavia.channelone.tv1player.R
import ru.welsavia.channelone.tv1player.ValvoroSDK
import ru.welsavia.channelone.tv1player.entities.DrmInfo
import ru.welsavia.channelone.tv1player.entities.PlayerError
import ru.welsavia.channelone.tv1player.entities.Quality
import ru.welsavia.channelone.tv1player.entities.Subtitle
import ru.welsavia.channelone.tv1player.entities.TrackIndex
import ru.welsavia.channelone.tv1player.mappers.toQuality
import ru.welsavia.channelone.tv1player.player.model.LoadControlsProperties
import ru.welsavia.channelone.tv1player.player.model.SourceInfo
import ru.welsavia.channelone.tv1player.player.model.VolumeState
import ru.welsavia.channelone.tv1player.util.DrmUtils
import ru.welsavia.channelone.tv1player.util.EventLogger
import ru.welsavia.channelone.tv1player.util.Loggi
import ru.welsavia.channelone.tv1player.util.PlaybackPosition
import ru.welsavia.channelone.tv1player.util.StringUtils

/**
 * Player facade configured by a user agent; when mExternalUserAgent is empty, prepareVideo derives
 * one from the application name through Util.getUserAgent.
 */
class VideoPlayer(
    private val mExternalUserAgent: String
) : VideoPlayerCallbacks {

    /**
     * Every listener field holds a no-op Empty object rather than null, so dispatch sites call it
     * directly, and release resets each field back to its Empty object.
     */
    private var mVideoPlayerListener: PlayerCallbacks = PlayerCallbacks.Empty
    private var mOnMetadataChangeListener: OnMetadataChangeListener = OnMetadataChangeListener.Empty
    private var mOnStateChangedListener: OnStateChangedListener = OnStateChangedListener.Empty
    private var mOnVolumeChangedListener: OnVolumeChangedListener = OnVolumeChangedListener.Empty
    private var mOnBufferingChangedListener: OnBufferingChangedListener =
        OnBufferingChangedListener.Empty
    private var mOnFetchAvailableQualitiesListener: OnFetchAvailableQualitiesListener =
        OnFetchAvailableQualitiesListener.Empty
    private var mOnSubtitlesAvailableListener: OnSubtitlesAvailableListener =
        OnSubtitlesAvailableListener.Empty
    /**
     * Set through setInternalOnSubtitlesChangedListener, outside the callbacks interface, and
     * notified next to mOnSubtitlesChangeListener whenever enableSubtitles or disableSubtitles
     * succeeds.
     */
    private var internalOnSubtitlesChangedListener: OnSubtitlesChangeListener =
        OnSubtitlesChangeListener.Empty
    private var mOnSubtitlesChangeListener: OnSubtitlesChangeListener =
        OnSubtitlesChangeListener.Empty
    private var mOnDurationChangeListener: OnDurationChangeListener =
        OnDurationChangeListener.Empty
    private var mOnErrorListener: OnErrorListener = OnErrorListener.Empty
    private var mOnQualityChangeListener: OnQualityChangeListener = OnQualityChangeListener.Empty
    private var mOnSeekingListener: OnSeekingListener = OnSeekingListener.Empty
    private var mOnNextListener: OnSkipNextListener = OnSkipNextListener.Empty
    private var mOnPreviousListener: OnSkipPreviousListener = OnSkipPreviousListener.Empty
    private var mVideoResolutionChangedListener: OnVideoResolutionChangedListener =
        OnVideoResolutionChangedListener.Empty

    /**
     * Each setter below follows the same rule: passing null installs the matching Empty object,
     * which silences that event.
     */
    override fun setOnSkipNextListener(listener: OnSkipNextListener?) {
        mOnNextListener = listener ?: OnSkipNextListener.Empty
    }

    override fun setOnSkipPreviousListener(listener: OnSkipPreviousListener?) {
        mOnPreviousListener = listener ?: OnSkipPreviousListener.Empty
    }

    override fun onVideoResolutionChangedListener(listener: OnVideoResolutionChangedListener?) {
        mVideoResolutionChangedListener = listener ?: OnVideoResolutionChangedListener.Empty
    }

    override fun setCallbacksListener(listener: PlayerCallbacks?) {
        mVideoPlayerListener = listener ?: PlayerCallbacks.Empty
    }

    override fun setOnMetadataChangeListener(listener: OnMetadataChangeListener?) {
        mOnMetadataChangeListener = listener ?: OnMetadataChangeListener.Empty
    }

    override fun setOnStateChangedListener(listener: OnStateChangedListener?) {
        mOnStateChangedListener = listener ?: OnStateChangedListener.Empty
    }

    override fun setOnVolumeChangedListener(listener: OnVolumeChangedListener?) {
        mOnVolumeChangedListener = listener ?: OnVolumeChangedListener.Empty
    }

    override fun setOnBufferingChangedListener(listener: OnBufferingChangedListener?) {
        mOnBufferingChangedListener = listener ?: OnBufferingChangedListener.Empty
    }

    override fun setOnDurationChangeListener(listener: OnDurationChangeListener?) {
        mOnDurationChangeListener = listener ?: OnDurationChangeListener.Empty
    }

    override fun setOnSeekingListener(listener: OnSeekingListener?) {
        mOnSeekingListener = listener ?: OnSeekingListener.Empty
    }

    override fun setOnErrorListener(listener: OnErrorListener?) {
        mOnErrorListener = listener ?: OnErrorListener.Empty
    }

    override fun setOnQualityChangeListener(listener: OnQualityChangeListener?) {
        mOnQualityChangeListener = listener ?: OnQualityChangeListener.Empty
    }

    override fun setOnFetchAvailableQualitiesListener(listener: OnFetchAvailableQualitiesListener?) {
        mOnFetchAvailableQualitiesListener = listener ?: OnFetchAvailableQualitiesListener.Empty
        // The prepared-time notification has already fired for a subscriber that arrives late, so
        // the current list is replayed at once, but only in PREPARED or STARTED.
        if (currentState == State.PREPARED || currentState == State.STARTED) {
            mOnFetchAvailableQualitiesListener.onFetchAvailableQualities(availableQualities)
        }
    }

    override fun setOnCaptionsChangeListener(listener: OnSubtitlesChangeListener?) {
        mOnSubtitlesChangeListener = listener ?: OnSubtitlesChangeListener.Empty
    }

    override fun setOnSubtitlesAvailableListener(listener: OnSubtitlesAvailableListener?) {
        mOnSubtitlesAvailableListener = listener ?: OnSubtitlesAvailableListener.Empty
    }

    /**
     * Null before the first prepareVideo and after release; every use goes through a safe call, so
     * control methods do nothing while it is null.
     */
    private var exoPlayer: ExoPlayer? = null

    /**
     * True from a preparation (prepareVideo or the behind-live restart) until the first
     * STATE_READY; it hides the initial buffering from the buffering listener and gates the
     * one-time prepared notifications.
     */
    private var isPreparing: Boolean = false
    /**
     * Null means adaptive selection; a non-null value selects a bitrate band in getTrackIndex
     * rather than an exact track.
     */
    private var selectedQuality: Quality? = null
    /**
     * Kept across re-preparations so setUpSubtitles can switch the same track back on when it is
     * offered again.
     */
    private var selectedSubtitle: Subtitle? = null

    private var simpleExoPlayerView: StyledPlayerView? = null

    /**
     * Job of the periodic time-info loop; isTimerStarted prevents a second loop from being
     * launched while one runs.
     */
    private var mTimer: Job? = null
    private var mBufferingTimer: Job? = null
    /**
     * Recreated on every prepareVideo call and handed to the player, to the media data sources and
     * to the DRM license requests built in that call.
     */
    private lateinit var bandwidthMeter: DefaultBandwidthMeter

    private var isBuffering = false
    private var isSeeking = false
    private var isTimerStarted: Boolean = false

    /**
     * Written only by processError, so it keeps the last reported failure until the next one
     * replaces it.
     */
    var lastError: PlayerError? = null
        private set

    val bufferedPosition: Long
        get() = exoPlayer?.bufferedPosition ?: 0

    val bitrate: Int
        get() = exoPlayer?.videoFormat?.bitrate ?: 0

    /**
     * Reads the configured maxVideoBitrate cap from the selector parameters, seeded from
     * sourceInfo.initialBitrate, not a measured throughput; it needs trackSelector, which only
     * prepareVideo initialises.
     */
    val bandwidth: Long
        get() = trackSelector.parameters.maxVideoBitrate.toLong()

    /**
     * 0 only when there is no player; while the media duration is unknown ExoPlayer reports
     * C.TIME_UNSET instead.
     */
    val duration: Long
        get() = exoPlayer?.duration ?: 0

    /**
     * The view is only stored here; it is attached to the player inside prepareVideo when a new
     * player instance is built, so set it before that call.
     */
    fun setDisplay(holder: StyledPlayerView?) {
        simpleExoPlayerView = holder
    }

    private var mCurrentState: State = State.NULL

    val currentState: State
        get() = mCurrentState

    /**
     * Repeated states are dropped, so the state listener hears each transition once.
     */
    fun setState(state: State) {
        if (mCurrentState == state) return

        mCurrentState = state
        mOnStateChangedListener.onStateChanged(state)
    }

    fun sendTimeInfoToVideoPanel() {
        // The player reference is captured now, but duration and position are read inside the
        // coroutine on the main thread, where ExoPlayer expects access; both are converted to Int
        // milliseconds.
        exoPlayer?.let { player ->
            GlobalScope.launch(Dispatchers.Main) {
                mVideoPlayerListener.updateTimeInfo(
                    player.duration.toInt(),
                    player.currentPosition.toInt()
                )
            }
        }
    }

    /**
     * Only a volume of exactly 1f counts as ENABLED; 0f, any other level or no player at all
     * report MUTED, which matches the two values setVolumeEnabled writes.
     */
    val volumeState: VolumeState
        get() = exoPlayer?.let {
            if (it.volume == 1f) VolumeState.ENABLED
            else VolumeState.MUTED
        } ?: VolumeState.MUTED

    val bufferingSate: Boolean
        get() = isBuffering

    val quality: Quality?
        get() = selectedQuality

    /**
     * Flattens every format of every track group of the first video renderer into Quality entries,
     * in group then track order; for two groups of three tracks this gives six entries, and an
     * empty list before any mapped track info exists.
     */
    val availableQualities: List<Quality>
        get() {
            val qualities = mutableListOf<Quality>()
            val mappedTrackInfo = trackSelector.currentMappedTrackInfo
            val videoGroups = mappedTrackInfo?.let { getTrackGroupArray(it, C.TRACK_TYPE_VIDEO) }
            videoGroups?.let {
                for (i in 0 until videoGroups.length) {
                    val trackGroup = videoGroups[i]
                    for (j in 0 until trackGroup.length) {
                        val format = trackGroup.getFormat(j)
                        qualities.add(format.toQuality())
                        Loggi.d(TAG, "Quality [$j]${Format.toLogString(format)}")
                    }
                }
            }
            return qualities
        }

    /**
     * Collects text tracks the same way, building each Subtitle from the format's log string and
     * language, and drops entries whose isValid() is false with a warning.
     */
    val availableSubtitles: List<Subtitle>
        get() {
            val captions = mutableListOf<Subtitle>()
            val mappedTrackInfo = trackSelector.currentMappedTrackInfo
            val textGroups = mappedTrackInfo?.let { getTrackGroupArray(it, C.TRACK_TYPE_TEXT) }
            textGroups?.let {
                for (i in 0 until textGroups.length) {
                    val trackGroup: TrackGroup = textGroups[i]
                    for (j in 0 until trackGroup.length) {
                        val format = trackGroup.getFormat(j)
                        val caption = Subtitle(
                            Format.toLogString(format),
                            format.language
                        )
                        if (caption.isValid()) {
                            captions.add(caption)
                        } else {
                            Loggi.w(TAG, "Caption $caption is not valid")
                        }
                    }
                }
            }
            return captions
        }

    /**
     * The timer is stopped first so no time updates follow, and NULL is set before the listeners
     * are cleared so the state listener still receives it; afterwards every listener is silent
     * until set again.
     */
    fun release() {
        stopTimer()
        exoPlayer?.stop()
        exoPlayer?.release()
        setState(State.NULL)
        exoPlayer = null
        mVideoPlayerListener = PlayerCallbacks.Empty
        mOnMetadataChangeListener = OnMetadataChangeListener.Empty
        mOnStateChangedListener = OnStateChangedListener.Empty
        mOnVolumeChangedListener = OnVolumeChangedListener.Empty
        mOnBufferingChangedListener = OnBufferingChangedListener.Empty
        mOnFetchAvailableQualitiesListener = OnFetchAvailableQualitiesListener.Empty
        mOnSubtitlesAvailableListener = OnSubtitlesAvailableListener.Empty
        internalOnSubtitlesChangedListener = OnSubtitlesChangeListener.Empty
        mOnSubtitlesChangeListener = OnSubtitlesChangeListener.Empty
        mOnDurationChangeListener = OnDurationChangeListener.Empty
        mOnErrorListener = OnErrorListener.Empty
        mOnQualityChangeListener = OnQualityChangeListener.Empty
        mOnSeekingListener = OnSeekingListener.Empty
        mOnNextListener = OnSkipNextListener.Empty
        mOnPreviousListener = OnSkipPreviousListener.Empty
        mVideoResolutionChangedListener = OnVideoResolutionChangedListener.Empty
    }

    /**
     * An error held during an advert is reported here in place of resuming playback, and then
     * cleared so the next start plays normally.
     */
    fun start() {
        try {
            if (errorWhenAdvert != null) {
                processError(errorWhenAdvert)
                errorWhenAdvert = null
            } else {
                exoPlayer?.playWhenReady = true
                // Read before setState changes the state: PAUSED to STARTED calls onResume, while
                // PREPARED or STOPPED to STARTED calls onStarted.
                val wasPaused: Boolean = currentState == State.PAUSED
                // ADVERT and RESTRICTION are kept, though playWhenReady and the timer still change
                // underneath them.
                if (currentState != State.ADVERT && currentState != State.RESTRICTION) {
                    setState(State.STARTED)
                }
                startTimer()
                if (wasPaused) {
                    mVideoPlayerListener.onResume()
                } else {
                    mVideoPlayerListener.onStarted()
                }
            }
        } catch (ex: Exception) {
            Loggi.e(TAG, ex.message)
        }
    }

    /**
     * Mirrors start: the timer stops and PAUSED is set unless the state is ADVERT or RESTRICTION.
     */
    fun pause() {
        try {
            stopTimer()
            exoPlayer?.playWhenReady = false
            if (currentState != State.ADVERT && currentState != State.RESTRICTION) {
                setState(State.PAUSED)
            }
            mVideoPlayerListener.onPause()
        } catch (ex: Exception) {
            Loggi.e(TAG, ex.message)
        }
    }

    fun seekTo(position: Long) {
        try {
            exoPlayer?.seekTo(position)
            // isSeeking is cleared by the playback-state listener at the first state other than
            // BUFFERING, which is when onSeeking(false) fires.
            isSeeking = true
            mOnSeekingListener.onSeeking(true)
            // Repeats the paused or playing callback so the UI keeps its play control consistent
            // after a seek, and a time update is pushed at once rather than waiting for the next
            // tick.
            if (currentState == State.PAUSED) {
                mVideoPlayerListener.onPause()
            } else {
                mVideoPlayerListener.onStarted()
            }
            sendTimeInfoToVideoPanel()
        } catch (ex: Exception) {
            Loggi.e(TAG, ex.message)
        }
    }

    /**
     * Same flow as the millisecond overload, but seeks inside a given window of the timeline.
     */
    fun seekTo(position: PlaybackPosition) {
        try {
            exoPlayer?.seekTo(
                position.windowIndex,
                position.positionMs
            )
            isSeeking = true
            mOnSeekingListener.onSeeking(true)
            if (currentState == State.PAUSED) {
                mVideoPlayerListener.onPause()
            } else {
                mVideoPlayerListener.onStarted()
            }
            sendTimeInfoToVideoPanel()
        } catch (ex: Exception) {
            Loggi.e(TAG, ex.message)
        }
    }

    /**
     * The player object is kept, so a later prepareVideo with needNewPlayerInstance false reuses
     * it; only release frees it.
     */
    fun stop() {
        try {
            stopTimer()
            exoPlayer?.stop()
            setState(State.STOPPED)
        } catch (ex: Exception) {
            Loggi.e(TAG, ex.message)
        }
    }

    /**
     * Only forwards to the skip listeners; the player itself does not change items here.
     */
    fun next() {
        mOnNextListener.onNext()
    }

    fun previous() {
        mOnPreviousListener.onPrevious()
    }

    fun setVolumeEnabled(enabled: Boolean) {
        try {
            // Uses exactly 1.0f and 0.0f, the only values volumeState maps to ENABLED and MUTED.
            exoPlayer?.volume = if (enabled) 1.0f else 0.0f
            mVideoPlayerListener.onMute(enabled)
            mOnVolumeChangedListener.onVolumeChanged(enabled)
        } catch (ex: Exception) {
            Loggi.e(TAG, ex.message)
        }
    }

    /**
     * Notifies the quality listener, then applies the choice. Traced by case: null returns true
     * and selects auto; a quality not found in availableQualities by equals returns false and also
     * selects auto; a listed quality returns true and applies a manual band. So false is returned
     * only for an unknown non-null quality.
     */
    fun setQuality(quality: Quality?): Boolean {
        val changedToAuto: Boolean
        when {
            quality == null -> {
                selectedQuality = null
                changedToAuto = true
                mOnQualityChangeListener.onQualityChange(null)
                changeContentQuality()
            }

            !availableQualities.contains(quality) -> {
                selectedQuality = null
                changedToAuto = false
                mOnQualityChangeListener.onQualityChange(null)
                changeContentQuality()
            }

            else -> {
                selectedQuality = quality
                changedToAuto = true
                mOnQualityChangeListener.onQualityChange(quality)
                changeContentQuality()
            }
        }

        return changedToAuto
    }

    val isBufferingActive: Boolean
        get() = isBuffering

    /**
     * With a non-null selection it checks again that the quality is still listed; if it is not,
     * setQuality(null) notifies the listener with null and falls back to auto.
     */
    private fun changeContentQuality() {
        if (selectedQuality == null) {
            setAutoQuality()
        } else {
            for (quality in availableQualities) {
                if (selectedQuality != null && selectedQuality == quality) {
                    // found
                    setManualQuality()
                    return
                }
            }
            // not found bitrate
            setQuality(null)
            return
        }
    }

    /**
     * Chooses a track through getTrackIndex from the video renderer's groups and pins it with a
     * selection override, which switches adaptive selection off; nothing changes while mapped
     * track info is missing or no track is chosen.
     */
    private fun setManualQuality() {
        val mappedTrackInfo = trackSelector.currentMappedTrackInfo
        mappedTrackInfo?.let {
            val selectedTrack = getTrackGroupArray(mappedTrackInfo, C.TRACK_TYPE_VIDEO)
            val selection: TrackIndex? = getTrackIndex(selectedTrack)
            if (selection != null && selection.isGroupFound() && selection.isTrackFound()) {
                Loggi.e(TAG, "Switched to=" + selection.bitrateKbs)
                val selectionOverride = DefaultTrackSelector.SelectionOverride(
                    selection.groupIndex,
                    selection.trackIndex
                )
                val override = trackSelector.buildUponParameters()
                    .setSelectionOverride(selection.groupIndex, selectedTrack, selectionOverride)
                trackSelector.setParameters(override)
            }
        }
    }

    /**
     * Returns the groups of the first renderer whose type matches, or an empty array when none
     * does or the player is null; renderer types come from exoPlayer, whose renderer order matches
     * the selector's mapped info because both belong to the same player.
     */
    private fun getTrackGroupArray(mappedTrackInfo: MappingTrackSelector.MappedTrackInfo, type: Int): TrackGroupArray {
        var selectedTrack: TrackGroupArray = TrackGroupArray()
        for (i in 0 until mappedTrackInfo.rendererCount) {
            if (exoPlayer?.getRendererType(i) == type) {
                selectedTrack = mappedTrackInfo.getTrackGroups(i)
                break
            }
        }
        return selectedTrack
    }

    /**
     * Holds the latest error raised while in ADVERT; a newer error overwrites an older one, and
     * start reports it.
     */
    private var errorWhenAdvert: PlaybackException? = null

    private fun setAutoQuality() {
        // clearSelectionOverrides() without an index removes overrides on every renderer, text
        // included, and leaves the maxVideoBitrate cap from prepareVideo in place.
        val override = trackSelector.buildUponParameters().clearSelectionOverrides()
        trackSelector.setParameters(override)
    }

    /**
     * Null installs the no-op listener, as with the public setters.
     */
    fun setInternalOnSubtitlesChangedListener(internalOnSubtitlesChangedListener: OnSubtitlesChangeListener?) {
        this.internalOnSubtitlesChangedListener = internalOnSubtitlesChangedListener ?: OnSubtitlesChangeListener.Empty
    }

    /**
     * Builds TrackIndex entries for group 0 only and sorts them by ascending bitrateKbs. Group 0
     * is read without a length check, so the array passed in needs at least one group.
     */
    private fun getTrackIndex(rendererTrackGroups: TrackGroupArray): TrackIndex? {
        var defaultTrackIndex: TrackIndex? = null
        val trackIndexList = mutableListOf<TrackIndex>()

        // only the first track group is considered
        val trackGroup: TrackGroup = rendererTrackGroups[0]
        for (t in 0 until trackGroup.length) {
            val format: Format = trackGroup.getFormat(t)
            val trackIndex = TrackIndex(0, t, format.bitrate)
            trackIndexList.add(trackIndex)
        }

        trackIndexList.sortWith(kotlin.Comparator { o1, o2 -> o1.bitrateKbs - o2.bitrateKbs })

        // Band choice from the selected bitrate: at or below LOW_QUALITY_THRESHOLD takes the
        // lowest track, above HIGH_QUALITY_THRESHOLD takes the highest, anything between takes the
        // normal band; with no selection the normal band is used too.
        if (selectedQuality != null) {
            val calculatedBitrate: Int = selectedQuality?.bitrate!!
            when {
                calculatedBitrate <= LOW_QUALITY_THRESHOLD -> {
                    // give the lowest bitrate
                    defaultTrackIndex = trackIndexList.firstOrNull()
                }

                selectedQuality?.bitrate!! > HIGH_QUALITY_THRESHOLD -> {
                    // give the highest bitrate
                    defaultTrackIndex = trackIndexList.lastOrNull()
                }

                else -> {
                    // select normal quality
                    defaultTrackIndex = getNormalQualityFromList(trackIndexList)
                }
            }
        } else {
            // give normal
            defaultTrackIndex = getNormalQualityFromList(trackIndexList)
        }
        return defaultTrackIndex
    }

    /**
     * The list arrives sorted ascending, so this returns the lowest track with
     * LOW_QUALITY_THRESHOLD < bitrate <= HIGH_QUALITY_THRESHOLD; for tracks a <= L, L < b <= H, L
     * < c <= H, d > H it returns b. Without such a track it returns the first, lowest entry, and
     * null only for an empty list.
     */
    private fun getNormalQualityFromList(indexList: MutableList<TrackIndex>): TrackIndex? {
        var defaultTrackIndex: TrackIndex? = null
        for (trackIndex in indexList) {
            if (trackIndex.bitrate > LOW_QUALITY_THRESHOLD && trackIndex.bitrate <= HIGH_QUALITY_THRESHOLD) {
                defaultTrackIndex = trackIndex
                break
            }
        }
        if (defaultTrackIndex == null && indexList.isNotEmpty()) {
            // if no default quality was found give the very first
            defaultTrackIndex = indexList[0]
        }
        return defaultTrackIndex
    }

    /**
     * Display size with rotation already applied by getResolution.
     */
    data class Resolution(val width: Int, val height: Int)

    /**
     * Gives 0 x 0 when there is no player or no video format; a 1920 x 1080 format with
     * rotationDegrees 90 or 270 is reported as 1080 x 1920.
     */
    fun getResolution(): Resolution {
        var width = 0
        var height = 0
        val videoFormat = exoPlayer?.videoFormat
        videoFormat?.run {
            width = this.width
            height = this.height

            // Check if video is rotated and inverse the width/height in that case
            val rotation = videoFormat.rotationDegrees
            if (rotation == 90 || rotation == 270) {
                width = videoFormat.height
                height = videoFormat.width
            }
        }
        return Resolution(width, height)
    }

    /**
     * Builds or reuses the player, then loads a new source. A new player is built when none exists
     * or when needNewPlayerInstance is true; otherwise only the media source is replaced. The
     * player stays paused until start is called.
     */
    fun prepareVideo(
        context: Context,
        needNewPlayerInstance: Boolean,
        sourceInfo: SourceInfo,
        drmInfo: DrmInfo?,
        loadControlsProperties: LoadControlsProperties
    ) {

        // A reused player keeps the meter it was built with, while the data sources built in this
        // call report to this new one.
        bandwidthMeter = DefaultBandwidthMeter.Builder(context).build()

        val userAgent: String = if (mExternalUserAgent.isEmpty()) {
            Util.getUserAgent(context, context.getString(R.string.app_name))
        } else {
            mExternalUserAgent
        }

        // Rebuilding releases the old player first, then creates a new selector capped at
        // sourceInfo.initialBitrate; a reused player keeps its previous selector and cap, so
        // initialBitrate has no effect in that case.
        if (exoPlayer == null || needNewPlayerInstance) {
            exoPlayer?.release()
            val adaptiveTrackSelection: ExoTrackSelection.Factory = getAdaptiveTrackSelector()
            trackSelector = DefaultTrackSelector(context, adaptiveTrackSelection)
            trackSelector.setParameters(
                trackSelector.buildUponParameters()
                    .setMaxVideoBitrate(sourceInfo.initialBitrate)
            )
            // The logger is bound to this selector, and the same instance is added to the player
            // and to each media source.
            eventLogger = EventLogger(trackSelector)

            // Extension renderers are off, so only the built-in renderers are used.
            val renderersFactory: DefaultRenderersFactory =
                DefaultRenderersFactory(context).setExtensionRendererMode(
                    DefaultRenderersFactory.EXTENSION_RENDERER_MODE_OFF
                )

            exoPlayer = ExoPlayer.Builder(
                context,
                renderersFactory
            )
                .setTrackSelector(trackSelector)
                .setBandwidthMeter(bandwidthMeter)
                .setLoadControl(initLoadControl(loadControlsProperties))
                .build()

            // A new player always starts from NULL; the preparation below then moves it to
            // PREPARING.
            setState(State.NULL)
            exoPlayer?.addListener(object : Player.Listener {

                // The reported offset is the playback position plus the window's start time. For
                // example, position 5000 in a window starting at 1700000000000 gives
                // 1700000005000; for on-demand content the window start is usually unset, and
                // then the position alone is reported.
                override fun onTimelineChanged(timeline: Timeline, reason: Int) {
                    val windowStartTimeMs: Long = timeline.getWindow(
                        currentWindowIndex,
                        Timeline.Window()
                    ).windowStartTimeMs
                    val offset: Long =
                        currentPosition + if (windowStartTimeMs == C.TIME_UNSET) 0L else windowStartTimeMs
                    mOnMetadataChangeListener.onMetadataChanged(offset)
                    mVideoPlayerListener.onTimeLineChanged(offset)
                }

                // Typical sequence: after prepare, BUFFERING is ignored because isPreparing is
                // set, and READY runs the prepared block once. Later, BUFFERING sets isBuffering
                // and notifies true, and the next READY or ENDED notifies false. A pending seek
                // ends at the first state that is not BUFFERING.
                override fun onPlaybackStateChanged(playbackState: Int) {
                    if (playbackState == Player.STATE_BUFFERING
                        && !isPreparing
                    ) {
                        isBuffering = true
                        mOnBufferingChangedListener.onBufferingChanged(isBuffering)
                    } else {
                        if (isBuffering) {
                            isBuffering = false
                            mOnBufferingChangedListener.onBufferingChanged(isBuffering)
                        }
                    }
                    if (isSeeking && playbackState != Player.STATE_BUFFERING) {
                        isSeeking = false
                        mOnSeekingListener.onSeeking(false)
                    }

                    // Runs once per preparation. The order matters: the state and onPrepared come
                    // first, then duration, qualities and subtitle lists, and finally
                    // setUpSubtitles, which needs the mapped track info that exists at READY.
                    if (isPreparing && playbackState == Player.STATE_READY) {
                        isPreparing = false

                        if (mCurrentState != State.ADVERT && mCurrentState != State.RESTRICTION) {
                            setState(State.PREPARED)
                        }
                        mVideoPlayerListener.onPrepared()
                        mOnDurationChangeListener.onDurationChange(duration)

                        mOnFetchAvailableQualitiesListener.onFetchAvailableQualities(availableQualities)
                        val availableSubtitles = availableSubtitles
                        mOnSubtitlesAvailableListener.onSubtitlesAvailable(availableSubtitles)
                        mVideoPlayerListener.onSubtitlesReceived(availableSubtitles.isNotEmpty())
                        setUpSubtitles(availableSubtitles)
                    }
                    // Completion stops the timer and pushes one last time update, so the UI shows
                    // the final position.
                    if (playbackState == Player.STATE_ENDED) {
                        setState(State.PLAYBACK_COMPLETED)
                        stopTimer()
                        sendTimeInfoToVideoPanel()
                        mVideoPlayerListener.onPlaybackComplete()
                    }
                }

                override fun onPlayerError(error: PlaybackException) {
                    // Errors during an advert are held rather than reported, so the advert is not
                    // interrupted; start reports them afterwards.
                    if (currentState == State.ADVERT) {
                        errorWhenAdvert = error
                    } else {
                        processError(error)
                    }
                }

                override fun onVideoSizeChanged(videoSize: VideoSize) {
                    // Forwards the raw decoded size; unlike getResolution, it does not swap width
                    // and height for rotation.
                    mVideoResolutionChangedListener.onVideoResolutionChanged(videoSize.width, videoSize.height)
                }
            })

            exoPlayer?.addListener(eventLogger)
            // Preparation must not start playback by itself; start sets playWhenReady.
            exoPlayer?.playWhenReady = false
            simpleExoPlayerView?.player = exoPlayer
            // Subtitle text uses a fixed 16sp size and ignores font sizes embedded in the stream.
            simpleExoPlayerView?.subtitleView?.setApplyEmbeddedFontSizes(false)
            simpleExoPlayerView?.subtitleView?.setFixedTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
        }

        val videoSourceUri: Uri = Uri.parse(sourceInfo.videoUrl.complete)
        // A known video type overrides the URI-based content-type guess in buildMediaSource; a
        // null or empty extension leaves inference to the URI.
        val videoExtension: String? = StringUtils.convertVideoTypeToExtension(sourceInfo.videoType)
        var drmSessionManager: DrmSessionManager? = null
        // Without DrmInfo, or when the scheme is unsupported, drmSessionManager stays null and the
        // source is built without DRM.
        if (drmInfo != null) {
            drmSessionManager = getDrmSessionManager(drmInfo, userAgent)
        }
        val mediaSource = buildMediaSource(
            userAgent,
            videoSourceUri,
            videoExtension,
            drmSessionManager
        )
        mediaSource.addEventListener(Handler(Looper.getMainLooper()), eventLogger)
        // Kept so startAfterBehindLiveException can prepare the same source again.
        currentMediaSource = mediaSource
        // Set before prepare so the initial buffering is not reported and READY triggers the
        // prepared block.
        isPreparing = true

        if (currentState != State.ADVERT && mCurrentState != State.RESTRICTION) {
            setState(State.PREPARING)
        }
        mVideoPlayerListener.onPreparing()
        // setMediaSource replaces any previous source on a reused player before it is prepared
        // again.
        exoPlayer?.let { player ->
            player.setMediaSource(currentMediaSource)
            player.prepare()
        }
    }

    /**
     * Returns null below KITKAT, and when DrmUtils or the DRM framework throws
     * UnsupportedDrmException, which is logged; other exceptions pass through to the caller.
     */
    private fun getDrmSessionManager(
        drmInfo: DrmInfo,
        userAgent: String
    ): DrmSessionManager? {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) return null

        val drmLicenseUrl: String? = drmInfo.drmLicenseUrl
        val drmKeyRequestProperties: Array<String>? = drmInfo.drmKeyRequestProperties

        var drmSessionManager: DrmSessionManager? = null
        try {
            val uuid: UUID = DrmUtils.getDrmUuid(drmInfo.drmScheme)
            drmSessionManager = buildDrmSessionManagerV18(
                uuid,
                drmLicenseUrl,
                drmKeyRequestProperties,
                userAgent
            )
        } catch (e: UnsupportedDrmException) {
            Loggi.e("UnsupportedDrmException: ", e)
        }
        return drmSessionManager
    }

    /**
     * License requests go over HTTP with the same user agent and bandwidth meter as the media.
     */
    @Throws(UnsupportedDrmException::class)
    private fun buildDrmSessionManagerV18(
        uuid: UUID, licenseUrl: String?, keyRequestPropertiesArray: Array<String>?,
        userAgent: String
    ): DrmSessionManager {
        val httpDataSourceFactory = DefaultHttpDataSource.Factory()
            .setUserAgent(userAgent)
            .setTransferListener(bandwidthMeter)
        val drmCallback = HttpMediaDrmCallback(licenseUrl, httpDataSourceFactory)
        // The flat array holds name, value pairs: ["X-A","1","X-B","2"] sets two properties. With
        // an odd length the last name is skipped; size 3 runs only i = 0.
        if (keyRequestPropertiesArray != null) {
            var i = 0
            while (i < keyRequestPropertiesArray.size - 1) {
                drmCallback.setKeyRequestProperty(keyRequestPropertiesArray[i], keyRequestPropertiesArray[i + 1])
                i += 2
            }
        }
        // The framework DRM instance is created only to check that the scheme is supported; the
        // session manager acquires and releases its own through the default provider.
        val framework = FrameworkMediaDrm.newInstance(uuid)
        framework.release()
        // The manager takes DRM instances from the default framework provider and sends key
        // requests through drmCallback.
        return DefaultDrmSessionManager.Builder()
            .setUuidAndExoMediaDrmProvider(uuid, FrameworkMediaDrm.DEFAULT_PROVIDER)
            .build(drmCallback)
    }


    /**
     * All three are initialised only in prepareVideo. Any member that touches trackSelector, such
     * as bandwidth, availableQualities, setQuality or the subtitle methods, throws
     * UninitializedPropertyAccessException before the first call.
     */
    private lateinit var currentMediaSource: MediaSource
    private lateinit var trackSelector: DefaultTrackSelector
    private lateinit var eventLogger: EventLogger

    /**
     * In the arguments, 10000 ms of buffer is required before switching to a higher bitrate, below
     * 25000 ms a switch down is allowed, and 25000 ms is retained when discarding buffered media.
     * The bandwidth and live-edge fractions keep the library defaults.
     */
    private fun getAdaptiveTrackSelector(): AdaptiveTrackSelection.Factory {
        return AdaptiveTrackSelection.Factory(
            10000,
            25000,
            25000,
            AdaptiveTrackSelection.DEFAULT_BANDWIDTH_FRACTION,
            AdaptiveTrackSelection.DEFAULT_BUFFERED_FRACTION_TO_LIVE_EDGE_FOR_QUALITY_INCREASE,
            Clock.DEFAULT
        )
    }

    /**
     * ERROR_CODE_BEHIND_LIVE_WINDOW is recovered silently by re-preparing at the default position.
     * Every other error stops the timer, sets ERROR and reaches both error listeners; a null
     * exception gives code 1000, and a missing cause message gives an empty string.
     */
    private fun processError(playbackException: PlaybackException?) {
        if (playbackException != null && playbackException.errorCode == PlaybackException.ERROR_CODE_BEHIND_LIVE_WINDOW) {
            startAfterBehindLiveException()
        } else {
            stopTimer()
            setState(State.ERROR)
            mVideoPlayerListener.onError(playbackException)
            val errorCode = playbackException?.errorCode ?: 1000
            val message = playbackException?.cause?.message ?: ""
            lastError = PlayerError(errorCode, message)
            mOnErrorListener.onError(lastError!!)
        }
    }

    /**
     * Acts only on the first text renderer that has track groups: it disables that renderer,
     * clears its overrides, notifies all three subtitle listeners and forgets the selection.
     * Returns false when there is no mapped info or no such renderer.
     */
    fun disableSubtitles(): Boolean {
        val mappedTrackInfo: MappingTrackSelector.MappedTrackInfo? = trackSelector.currentMappedTrackInfo
        mappedTrackInfo ?: return false
        for (rendererIndex in 0 until mappedTrackInfo.rendererCount) {
            val trackGroups: TrackGroupArray? = mappedTrackInfo.getTrackGroups(rendererIndex)
            if (trackGroups?.isEmpty == false) {
                if (exoPlayer?.getRendererType(rendererIndex) == C.TRACK_TYPE_TEXT) {
                    trackSelector.setParameters(
                        trackSelector.buildUponParameters()
                            .setRendererDisabled(rendererIndex, true)
                            .clearSelectionOverrides(rendererIndex)
                            .build()
                    )
                    mOnSubtitlesChangeListener.onSubtitlesChange(false)
                    internalOnSubtitlesChangedListener.onSubtitlesChange(false)
                    mVideoPlayerListener.onSubtitlesChanged(null)
                    selectedSubtitle = null
                    return true
                }
            }
        }
        return false
    }

    /**
     * Switches on the first text renderer with tracks and lets the selector choose by preferred
     * language set from subtitles.label, clearing overrides so the language rule takes effect.
     * Returns false for a null or invalid subtitle, missing mapped info or no text renderer with
     * tracks.
     */
    fun enableSubtitles(subtitles: Subtitle?): Boolean {
        if (subtitles == null || !subtitles.isValid()) return false
        val mappedTrackInfo: MappingTrackSelector.MappedTrackInfo? = trackSelector.currentMappedTrackInfo
        mappedTrackInfo ?: return false
        for (rendererIndex in 0 until mappedTrackInfo.rendererCount) {
            val trackGroups: TrackGroupArray? = mappedTrackInfo.getTrackGroups(rendererIndex)
            if (trackGroups != null && trackGroups.length != 0 &&
                exoPlayer?.getRendererType(rendererIndex) == C.TRACK_TYPE_TEXT
            ) {
                trackSelector.setParameters(
                    trackSelector.buildUponParameters()
                        .setRendererDisabled(rendererIndex, false)
                        .setPreferredTextLanguage(subtitles.label)
                        .clearSelectionOverrides(rendererIndex)
                        .build()
                )
                mOnSubtitlesChangeListener.onSubtitlesChange(true)
                internalOnSubtitlesChangedListener.onSubtitlesChange(true)
                mVideoPlayerListener.onSubtitlesChanged(subtitles)
                selectedSubtitle = subtitles
                return true
            }
        }
        return false
    }

    /**
     * Cycle order for selectNextSubtitle, refilled by setUpSubtitles on every preparation.
     */
    private val subtitlesQueue: Queue<Subtitle> = LinkedList()
    /**
     * Only the first preparation hides subtitles; later preparations leave the text renderer as
     * the user set it.
     */
    private var isFirstInit: Boolean = true
    /**
     * Steps through the tracks and then off: with a queue of [A, B], presses give A, then B, then
     * subtitles off with the queue refilled to [A, B], then A again.
     */
    fun selectNextSubtitle() {
        val nextSubtitle = subtitlesQueue.poll()
        if (nextSubtitle != null) {
            enableSubtitles(nextSubtitle)
        } else {
            subtitlesQueue.addAll(availableSubtitles)
            disableSubtitles()
        }
    }
    /**
     * Same renderer change as disableSubtitles, but silent: no listener is told. It also disables
     * every text renderer with tracks, not just the first. isFirstInit stays true when mapped info
     * is missing, so the next preparation tries again.
     */
    private fun disableSubtitlesOnInit() {
        val mappedTrackInfo: MappingTrackSelector.MappedTrackInfo? = trackSelector.currentMappedTrackInfo
        mappedTrackInfo ?: return
        for (rendererIndex in 0 until mappedTrackInfo.rendererCount) {
            val trackGroups: TrackGroupArray? = mappedTrackInfo.getTrackGroups(rendererIndex)
            if (trackGroups?.isEmpty == false) {
                if (exoPlayer?.getRendererType(rendererIndex) == C.TRACK_TYPE_TEXT) {
                    trackSelector.setParameters(
                        trackSelector.buildUponParameters()
                            .setRendererDisabled(rendererIndex, true)
                            .clearSelectionOverrides(rendererIndex)
                            .build()
                    )
                    selectedSubtitle = null
                }
            }
        }
        isFirstInit = false
    }

    private fun setUpSubtitles(availableSubtitles: List<Subtitle>) {
        if (isFirstInit) {
            // hide subtitles on init
            disableSubtitlesOnInit()
        }
        // The queue is rebuilt from the new track list. When a subtitle was saved, entries are
        // polled until it matches and it is turned on again. With saved B and tracks [A, B, C], A
        // is dropped, B is enabled, and [C] remains, so the next press moves to C. If nothing
        // matches, the queue ends empty and the next press turns subtitles off.
        subtitlesQueue.clear()
        subtitlesQueue.addAll(availableSubtitles)
        val savedSubtitles: Subtitle? = selectedSubtitle
        if (savedSubtitles == null || availableSubtitles.isEmpty()) return
        while (subtitlesQueue.isNotEmpty()) {
            val nextSubtitle = subtitlesQueue.poll()
            if (savedSubtitles == nextSubtitle) {
                enableSubtitles(nextSubtitle)
                break
            }
        }
    }

    /**
     * Picks the source factory by content type, inferred from the URI or from "." plus the
     * override extension. The DRM manager is attached only on the DASH path; HLS and progressive
     * sources are built without it, and any other type throws IllegalStateException.
     */
    private fun buildMediaSource(userAgent: String, uri: Uri, overrideExtension: String?, drmSessionManager: DrmSessionManager?): MediaSource {
        val type = if (TextUtils.isEmpty(overrideExtension)) Util.inferContentType(uri) else
            Util.inferContentType(".$overrideExtension")
        val mediaDataSourceFactory: DataSource.Factory = buildDataSourceFactory(userAgent, bandwidthMeter)

        val mediaItem = MediaItem.fromUri(uri)

        return when (type) {
            C.TYPE_DASH -> {
                val mediaSourceFactory = DefaultMediaSourceFactory(mediaDataSourceFactory)
                if (drmSessionManager != null) {
                    mediaSourceFactory.setDrmSessionManagerProvider { drmSessionManager }
                }
                mediaSourceFactory.createMediaSource(mediaItem)
            }
            C.TYPE_HLS -> HlsMediaSource.Factory(mediaDataSourceFactory).createMediaSource(mediaItem)
            C.TYPE_OTHER -> ProgressiveMediaSource.Factory(mediaDataSourceFactory).createMediaSource(mediaItem)
            else -> throw IllegalStateException("Unsupported type: $type")
        }
    }


    /**
     * Re-prepares the same source from its default position (for a live stream, the default live
     * position) and goes back through PREPARING with isPreparing set. This means the prepared
     * block and its notifications run again, and PREPARING replaces any current state.
     */
    private fun startAfterBehindLiveException() {
        stopTimer()
        isPreparing = true
        setState(State.PREPARING)
        mVideoPlayerListener.onPreparing()
        exoPlayer?.seekTo(-1L)
        exoPlayer?.setMediaSource(currentMediaSource, true)
        exoPlayer?.prepare()
    }

    /**
     * No properties keeps the library defaults. Invalid properties use this class's short buffer
     * constants. Valid ones use the caller's values, and setPrioritizeTimeOverSizeThresholds(true)
     * lets the time targets win over the byte-size limit.
     */
    private fun initLoadControl(loadControlsProperties: LoadControlsProperties): DefaultLoadControl {
        val minBufferMs = SDK_MIN_BUFFERING_MS
        val maxBufferMs = SDK_MAX_BUFFERING_MS
        val bufferForPlaybackMs = SDK_BUFFER_FOR_PLAYBACK_MS
        val bufferForPlaybackAfterRebufferMs =
            SDK_BUFFER_FOR_PLAYBACK_AFTER_REBUFFER_MS
        return when {
            loadControlsProperties.hasNoProperties() -> {
                Loggi.w(TAG, "Create DEFAULT load control settings")
                DefaultLoadControl()
            }
            !loadControlsProperties.isValid -> {
                // properties are not valid, fall back to minimum buffering time
                Loggi.w(TAG, "Create MINIMUM buffering time load control settings")
                val loadControl: DefaultLoadControl = DefaultLoadControl.Builder()
                    .setBufferDurationsMs(
                        minBufferMs,
                        maxBufferMs,
                        bufferForPlaybackMs,
                        bufferForPlaybackAfterRebufferMs
                    )
                    .build()
                loadControl
            }
            else -> {
                Loggi.w(TAG, "Create CUSTOM buffering time load control settings: $loadControlsProperties")
                val loadControl: DefaultLoadControl = DefaultLoadControl.Builder()
                    .setBufferDurationsMs(
                        loadControlsProperties.minBufferMs,
                        loadControlsProperties.maxBufferMs,
                        loadControlsProperties.bufferForPlaybackMs,
                        loadControlsProperties.bufferForPlaybackAfterRebufferMs
                    )
                    .setPrioritizeTimeOverSizeThresholds(true)
                    .build()
                loadControl
            }
        }
    }

    private fun buildDataSourceFactory(userAgent: String, bandwidthMeter: DefaultBandwidthMeter): DataSource.Factory {
        // The instance returned by getInstance() is passed as the Context and asserted non-null;
        // local, asset and content URIs are read directly, while network URIs go to the HTTP
        // factory below.
        return DefaultDataSource.Factory(
            ValvoroSDK.getInstance()!!,
            buildHttpDataSourceFactory(
                userAgent,
                bandwidthMeter
            )
        ).setTransferListener(bandwidthMeter)
    }

    private fun buildHttpDataSourceFactory(
        userAgent: String,
        bandwidthMeter: DefaultBandwidthMeter
    ): HttpDataSource.Factory {
        // Uses the library's default connect and read timeouts, with every transfer reported to
        // the bandwidth meter.
        return DefaultHttpDataSource.Factory()
            .setUserAgent(userAgent)
            .setTransferListener(bandwidthMeter)
            .setConnectTimeoutMs(DefaultHttpDataSource.DEFAULT_CONNECT_TIMEOUT_MILLIS)
            .setReadTimeoutMs(DefaultHttpDataSource.DEFAULT_READ_TIMEOUT_MILLIS)
    }

    /**
     * The loop runs in GlobalScope on the default dispatcher, not tied to any lifecycle. Each tick
     * posts an update to the main thread, then waits DELAY_BEFORE_NEXT_TIME_INFO, so updates
     * arrive about once a second until stopTimer cancels it.
     */
    private fun startTimer() {
        if (!isTimerStarted) {
            isTimerStarted = true
            mTimer = GlobalScope.launch {
                while (this.isActive) {
                    sendTimeInfoToVideoPanel()
                    delay(DELAY_BEFORE_NEXT_TIME_INFO)
                }
            }
        }
    }

    /**
     * Public so callers can stop updates without pausing; cancelling the job ends the delay, and
     * the flag lets startTimer launch a fresh loop later.
     */
    fun stopTimer() {
        if (isTimerStarted) {
            isTimerStarted = false
            mTimer?.cancel()
        }
    }

    /**
     * 0 when there is no player or the player throws; the exception is logged.
     */
    val currentPosition: Long
        get() {
            exoPlayer?.let { player ->
                try {
                    return player.currentPosition
                } catch (ex: Exception) {
                    Loggi.e(TAG, ex.message)
                }
            }
            return 0
        }

    /**
     * Same fallback as currentPosition; onTimelineChanged uses it to locate the current window.
     */
    val currentWindowIndex: Int
        get() {
            exoPlayer?.let { player ->
                try {
                    return player.currentWindowIndex
                } catch (ex: Exception) {
                    Loggi.e(TAG, ex.message)
                }
            }
            return 0
        }

    /**
     * Takes one of ExoPlayer's Player.REPEAT_MODE_* values unchanged.
     */
    fun setPlayerRepeatable(repeatableMode: Int) {
        exoPlayer?.repeatMode = repeatableMode
    }

    /**
     * ADVERT and RESTRICTION are never set inside this class, only through setState. start, pause
     * and preparation keep them, while ERROR, STOPPED, PLAYBACK_COMPLETED, NULL and the
     * behind-live PREPARING replace them.
     */
    enum class State {
        NULL,
        PREPARING,
        PREPARED,
        STARTED,
        PAUSED,
        STOPPED,
        PLAYBACK_COMPLETED,
        ERROR,
        ADVERT,
        RESTRICTION
    }

    enum class ErrorCode {
        ADVERT,
        MAIN_VIDEO,
        NETWORK,
        LIVE_STREAM,
        REMOTE_CONFIG
    }

    /**
     * Each listener interface below has one method and an Empty object with a no-op body, which
     * the fields fall back to.
     */
    interface OnMetadataChangeListener {
        fun onMetadataChanged(timestamp: Long)

        object Empty : OnMetadataChangeListener {
            override fun onMetadataChanged(timestamp: Long) {}
        }
    }

    interface OnStateChangedListener {
        fun onStateChanged(state: State)

        object Empty : OnStateChangedListener {
            override fun onStateChanged(state: State) {}
        }
    }

    interface OnVolumeChangedListener {
        fun onVolumeChanged(enabled: Boolean)

        object Empty : OnVolumeChangedListener {
            override fun onVolumeChanged(enabled: Boolean) {}
        }
    }

    interface OnBufferingChangedListener {
        fun onBufferingChanged(started: Boolean)

        object Empty : OnBufferingChangedListener {
            override fun onBufferingChanged(started: Boolean) {}
        }
    }

    interface OnDurationChangeListener {
        fun onDurationChange(duration: Long)

        object Empty : OnDurationChangeListener {
            override fun onDurationChange(duration: Long) {}
        }
    }

    interface OnSeekingListener {
        fun onSeeking(seeking: Boolean)

        object Empty : OnSeekingListener {
            override fun onSeeking(seeking: Boolean) {}
        }
    }

    interface OnErrorListener {
        fun onError(playerError: PlayerError)

        object Empty : OnErrorListener {
            override fun onError(playerError: PlayerError) {}
        }
    }

    interface OnQualityChangeListener {
        fun onQualityChange(quality: Quality?)

        object Empty : OnQualityChangeListener {
            override fun onQualityChange(quality: Quality?) {}
        }
    }

    interface OnFetchAvailableQualitiesListener {
        fun onFetchAvailableQualities(qualities: List<Quality>)

        object Empty : OnFetchAvailableQualitiesListener {
            override fun onFetchAvailableQualities(qualities: List<Quality>) {}
        }
    }

    interface OnSubtitlesChangeListener {
        fun onSubtitlesChange(enabled: Boolean)

        object Empty : OnSubtitlesChangeListener {
            override fun onSubtitlesChange(enabled: Boolean) {}
        }
    }

    interface OnSubtitlesAvailableListener {
        fun onSubtitlesAvailable(subtitles: List<Subtitle>)

        object Empty : OnSubtitlesAvailableListener {
            override fun onSubtitlesAvailable(subtitles: List<Subtitle>) {}
        }
    }

    interface OnSkipNextListener {
        fun onNext()

        object Empty : OnSkipNextListener {
            override fun onNext() {}
        }
    }

    interface OnSkipPreviousListener {
        fun onPrevious()

        object Empty : OnSkipPreviousListener {
            override fun onPrevious() {}
        }
    }

    interface OnVideoResolutionChangedListener {
        fun onVideoResolutionChanged(width: Int, height: Int)

        object Empty : OnVideoResolutionChangedListener {
            override fun onVideoResolutionChanged(width: Int, height: Int) {}
        }
    }

    companion object {
        private const val TAG = "VideoPlayer"

        /**
         * Both thresholds come from Quality and split track bitrates into the low, normal and high
         * bands used by getTrackIndex and getNormalQualityFromList.
         */
        private const val LOW_QUALITY_THRESHOLD = Quality.LOW_QUALITY_BITRATE
        private const val HIGH_QUALITY_THRESHOLD = Quality.HIGH_QUALITY_BITRATE

        /**
         * These buffer durations, in milliseconds, are used only when LoadControlsProperties are
         * present but invalid.
         */
        private const val SDK_MIN_BUFFERING_MS = 4000
        private const val SDK_MAX_BUFFERING_MS = 5000
        private const val SDK_BUFFER_FOR_PLAYBACK_MS = 1500
        private const val SDK_BUFFER_FOR_PLAYBACK_AFTER_REBUFFER_MS = 3000

        /**
         * Pause between timer ticks, in milliseconds.
         */
        private const val DELAY_BEFORE_NEXT_TIME_INFO = 1000L
    }
}
