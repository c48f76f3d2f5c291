/*
 * Shows an ExoPlayer inside an inflated PlayerView and reports its progress and state to a
 * PlayerLayerViewDelegate. The player is built lazily on first use, and building it also starts a
 * main-thread timer. Every 100 ms the timer reports position and duration in seconds, runs the
 * TrackAction points and derives state from whether the position advanced. The state and isPlaying
 * setters notify the listener only when the value changes, while Player.Listener callbacks update
 * both and apply a seek stored before the player was ready. releasePlayer cancels the timer and
 * releases the player; the lazy player is not built again afterwards.
 */
package ru.valvoro.ctc_android_adsdk

import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout

import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util

import kotlin.math.roundToLong

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import ru.valvoro.ctc_android_adsdk.cache.VideoPreLoadingService
import ru.valvoro.ctc_android_adsdk.view.TrackAction

@Deprecated("Use low level exoplayer view if needed")
class PlayerLayerView @JvmOverloads constructor(context: Context,
                                                attrs: AttributeSet? = null,
                                                defStyleAttr: Int = 0)
    : FrameLayout(context, attrs, defStyleAttr), Player.Listener {

    var listener: PlayerLayerViewDelegate? = null
    /**
     * Each tick passes the position in seconds to every point, and a point stays in the list only
     * while its process returns true.
     */
    var pointsHandlers: ArrayList<TrackAction> = arrayListOf()

    /**
     * Any first access builds the player, attaches it to the view and starts the timer, including
     * access from duration or releasePlayer.
     */
    private val player: ExoPlayer by lazy { preparePlayer() }
    private var timerJob: Job? = null
    /**
     * Milliseconds, because seek later passes it to seekTo after rounding, unlike the seconds
     * reported to the listener.
     */
    private var shouldSeekTo: Double = 0.0
    private var pendingSeekComplete: (() -> Unit)? = null
    private var playDidEnd: Boolean = false
    /**
     * Position in milliseconds at the previous tick; updateStatus compares against it to detect
     * progress.
     */
    var lastContentPosition: Long = 0
    private var state: PlayerState = PlayerState.NotSetURL
        set(value) {
            if (field != value) {
                field = value
                listener?.playerStateDidChanged(this, value)
            }
        }
    /**
     * contentDuration is in milliseconds, so this value is too; listener calls divide it by 1000.
     */
    val duration: Double
        get() = player.contentDuration.toDouble()

    var isPlaying: Boolean = false
        set(value) {
            if (field != value) {
                field = value
                listener?.playerIsPlaying(this, value)
            }
        }


    init {
        // Attaching to this view lets findViewById find playerViewV when the player is built.
        LayoutInflater.from(this.context).inflate(R.layout.view_player_layer_v, this, true)
        this.isFocusable = false
    }

    private fun preparePlayer() =
        ExoPlayer.Builder(context).build()
            .also {
                it.addListener(this)
                findViewById<PlayerView>(R.id.playerViewV).player = it
                findViewById<PlayerView>(R.id.playerViewV).resizeMode =
                    AspectRatioFrameLayout.RESIZE_MODE_FIT
                // Runs on the main thread until releasePlayer cancels timerJob; a contentPosition
                // of 2500 ms is reported as 2.5.
                timerJob = CoroutineScope(Dispatchers.Main).launch {
                    while (true) {
                        listener?.playerPlayTimeDidChange(
                            this@PlayerLayerView,
                            it.contentPosition.toDouble() / 1000,
                            it.contentDuration.toDouble() / 1000
                        )
                        // A new list is built each tick, so points dropped here are not run again.
                        pointsHandlers =
                            pointsHandlers.filter { point -> point.process(it.contentPosition.toDouble() / 1000) }
                                .toCollection(
                                    ArrayList()
                                )
                        updateStatus()
                        delay(100)
                    }
                }
            }

    /**
     * Loads through preLoadingService's defaultDataSourceFactory instead of creating a new data
     * source factory.
     */
    fun prepareCacheUrl(url: String, preLoadingService: VideoPreLoadingService) {
        val videoItem: MediaItem =
            MediaItem.fromUri(Uri.parse(url))
        nextMedia =
            ProgressiveMediaSource.Factory(preLoadingService.defaultDataSourceFactory)
                .setContinueLoadingCheckIntervalBytes(512)
                .createMediaSource(videoItem)
        nextMedia?.run {
            player.setMediaSource(this)
            player.prepare()
        } ?: run {
            listener?.playerStateDidChanged(this, PlayerState.Error)
        }
    }

    /**
     * A new bandwidth meter and data source factory are built on every call, with a user agent
     * made from the app_name string.
     */
    fun prepareUrl(url: String) {
        val bandwidthMeter =
            DefaultBandwidthMeter.Builder(context).build()
        val dataSourceFactory = DefaultDataSourceFactory(
            context,
            Util.getUserAgent(
                context,
                context.getString(R.string.app_name)
            ),
            bandwidthMeter
        )
        nextMedia = ProgressiveMediaSource.Factory(dataSourceFactory)
            .createMediaSource(MediaItem.fromUri(url))
        nextMedia?.run {
            player.setMediaSource(this)
            player.prepare()
        } ?: run {
            listener?.playerStateDidChanged(this, PlayerState.Error)
        }
    }

    /**
     * isPlaying changes at once instead of waiting for the player; onLoadingChanged may change it
     * again later.
     */
    fun pause() {
        player.pause()
        this.isPlaying = false
    }

    fun play() {
        player.play()
        this.isPlaying = true
    }

    private var nextMedia: MediaSource? = null
            set(value) {
            field = value
            onPlayerItemChange()
        }

    /**
     * Cancel the timer before release so no tick uses the player after release; the listener is cleared to
     * stop callbacks.
     */
    fun releasePlayer() {
        player.removeListener(this)
        timerJob?.cancel()
        this.listener = null
        player.release()
    }

    /**
     * Example: position 1000 ms at the last tick and 1100 now gives BufferFinished; an unchanged
     * position gives Error if the player holds an error, else Buffering, so a paused player reads
     * as Buffering.
     */
    private fun updateStatus() {
        // Returning early leaves lastContentPosition at its last value once playback has ended.
        if (player.playbackState == Player.STATE_ENDED) {
            moviePlayDidEnd()
            return
        }

        state = if (player.contentPosition > lastContentPosition) PlayerState.BufferFinished
        else {
            if (player.playerError != null) PlayerState.Error
            else PlayerState.Buffering
        }
        lastContentPosition = player.contentPosition
    }

    private fun onPlayerItemChange() {
    }

    /**
     * Outside STATE_READY the position is stored and applied, with onComplete, once the player is ready.
     */
    fun seek(position: Double, onComplete: () -> Unit = {}) {
        // The position is in milliseconds and is rounded: 1500.4 seeks to 1500.
        if (player.playbackState == Player.STATE_READY) {
            player.seekTo(position.roundToLong())
            onComplete()
        } else {
            shouldSeekTo = position
            pendingSeekComplete = onComplete
        }
    }

    private fun moviePlayDidEnd() {
        // Runs only while state is not yet PlayedToTheEnd, so this final report happens at most
        // once per end.
        if (state != PlayerState.PlayedToTheEnd) {
            // Like the timer, this passes position and duration in seconds.
            listener?.playerPlayTimeDidChange(this, this.player.contentPosition.toDouble() / 1000, this.duration / 1000)
            // The Long division truncates before the conversion, so 2500 ms gives 2.0 s; the
            // filtered list is not stored, so pointsHandlers keeps its entries.
            pointsHandlers.filter {
                it.process((this.player.contentDuration / 1000).toDouble())
            }
        }
        state = PlayerState.PlayedToTheEnd
        this.isPlaying = false
        playDidEnd = true
    }

    /**
     * The setter already notifies when the state changes, and the next line notifies again.
     */
    override fun onPlayerError(error: PlaybackException) {
        state = PlayerState.Error
        listener?.playerStateDidChanged(this, PlayerState.Error)
    }

    override fun onLoadingChanged(isLoading: Boolean) {
        // Playing is inferred as not loading while playback is requested.
        this.isPlaying = !isLoading && player.playWhenReady
    }

    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
        when (playbackState) {
            Player.STATE_BUFFERING -> { state = PlayerState.Buffering }
            Player.STATE_READY -> {
                state = PlayerState.ReadyToPlay
                // seek always stores a completion, so any deferred seek is applied here; it is
                // cleared first so a later STATE_READY does not repeat the seek.
                pendingSeekComplete?.let {
                    pendingSeekComplete = null
                    player.seekTo(shouldSeekTo.roundToLong())
                    it()
                }
            }
            Player.STATE_ENDED -> { state = PlayerState.PlayedToTheEnd }
        }
    }
}
