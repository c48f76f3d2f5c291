/*
 * Prepares and starts the player, then suspends until a value arrives on the channel; any
 * exception ends the wait silently.
 */
package ru.valvoro.ctc_android_adsdk.view

suspend fun VASTVideoView.PlayerItem.playerItemPlay() {
    try {
        preparePlayerForNewAd()
        player?.play()
        channel.receive()
    } catch (_: Exception) {}
}
