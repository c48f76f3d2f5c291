/*
 * Starts, pauses and checks playback by toggling playWhenReady on the player.
 */
package ru.valvoro.extensions

import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer

fun SimpleExoPlayer.play() {
    playWhenReady = true
}

fun SimpleExoPlayer.pause() {
    playWhenReady = false
}

/**
 * Reports false while buffering or idle, even when playWhenReady is set.
 */
val SimpleExoPlayer.isPlaying
    get() = playWhenReady && playbackState == Player.STATE_READY
