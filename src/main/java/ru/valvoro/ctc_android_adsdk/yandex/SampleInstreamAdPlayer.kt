/*
 * Builds an ExoPlayer from the view's context and attaches it to the view at construction.
 * adDuration reads from that player, and onDestroy undoes both the attachment and the player.
 */
package ru.valvoro.ctc_android_adsdk.yandex

import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.ui.PlayerView
import com.yandex.mobile.ads.instream.player.ad.InstreamAdPlayer

/**
 * The instream ad's player: an ExoPlayer of its own, shown in the given PlayerView.
 */
class SampleInstreamAdPlayer(private val exoPlayerView: PlayerView) : InstreamAdPlayer {
    /**
     * The player is attached during construction, so the view shows it from the start.
     */
    private val adPlayer: ExoPlayer = ExoPlayer.Builder(exoPlayerView.context).build()
        .also { exoPlayerView.player = it }

    /**
     * In milliseconds; null until the ad's duration is known.
     */
    val adDuration: Long?
        get() = adPlayer.duration.takeIf { it != C.TIME_UNSET }

    fun onDestroy() {
        // Detaches the view first, so the view holds no released player.
        exoPlayerView.player = null
        adPlayer.release()
    }
}
