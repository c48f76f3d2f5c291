/*
 * Sends false on the view's current player item channel, and does nothing when the item or its
 * channel is null.
 */
package ru.valvoro.ctc_android_adsdk.view

internal class SkipChannelSender(
    private val view: VASTVideoView
) {
    suspend operator fun invoke() {
        view.playerItem?.channel?.send(false)
    }
}
