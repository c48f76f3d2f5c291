/*
 * Sends false on the item's channel, then multicasts onAdFinished. Listeners hear nothing until
 * the send resumes.
 */
package ru.valvoro.ctc_android_adsdk.view

internal class SuccessChannelSender(
    private val item: VASTVideoView.PlayerItem,
    private val view: VASTVideoView
) {
    suspend operator fun invoke() {
        item.channel.send(false)
        view.multicast {
            it.onAdFinished(view)
        }
    }
}
