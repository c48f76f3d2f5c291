/*
 * Signals an error by sending false on the same channel that playerItemPlay awaits.
 */
package ru.valvoro.ctc_android_adsdk.view

suspend fun VASTVideoView.PlayerItem.playerItemErrorChannel() {
    channel.send(false)
}
