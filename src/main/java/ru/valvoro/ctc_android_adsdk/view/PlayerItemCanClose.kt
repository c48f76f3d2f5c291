/*
 * Lets the overlay offer closing only when value is true and the settings, if present, mark the ad
 * skippable; with no settings, value alone decides.
 */
package ru.valvoro.ctc_android_adsdk.view

suspend fun VASTVideoView.playerItemCanClose(value: Boolean) {
    var close = true
    if (settings!=null)
        close = settings!!.isAdSkippable
    close = close && value
    vastViewOverlay?.canClose(close)
}
