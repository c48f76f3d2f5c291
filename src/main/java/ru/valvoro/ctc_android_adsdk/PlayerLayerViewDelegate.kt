/*
 * Callbacks that a PlayerLayerView sends to its listener; the view passes times in seconds, and
 * errors may also report state directly, outside the setter.
 */
package ru.valvoro.ctc_android_adsdk

interface PlayerLayerViewDelegate {
    fun playerPlayTimeDidChange(player: PlayerLayerView, currentTime: Double, totalTime: Double)
    fun playerLoadedTimeDidChange(player: PlayerLayerView, loadedDuration: Double, totalDuration: Double)
    fun playerStateDidChanged(player: PlayerLayerView, state: PlayerState)
    fun playerBitrateChanged(player: PlayerLayerView, oldBitrate: Double, newBitrate: Double)
    fun playerIsPlaying(player: PlayerLayerView, playing: Boolean)
}
