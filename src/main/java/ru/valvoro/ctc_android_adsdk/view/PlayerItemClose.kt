/*
 * Sends false on the channel that playerItemPlay waits on; nothing happens without a player item.
 */
package ru.valvoro.ctc_android_adsdk.view

suspend fun VASTVideoView.playerItemClose() {
    playerItem?.channel?.send(false)
}
