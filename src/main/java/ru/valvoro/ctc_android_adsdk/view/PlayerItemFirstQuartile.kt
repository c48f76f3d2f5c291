/*
 * Calls onAdFirstQuartile with this view on each listener that multicast reaches.
 */
package ru.valvoro.ctc_android_adsdk.view

suspend fun VASTVideoView.playerItemFirstQuartile() {
    multicast {
        it.onAdFirstQuartile(this)
    }
}
