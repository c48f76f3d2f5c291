/*
 * Skip uses the same rule as close: value must be true, and any settings present must allow
 * skipping.
 */
package ru.valvoro.ctc_android_adsdk.view

suspend fun VASTVideoView.playerItemCanSkip(value: Boolean) {
    var skip = true
    if (settings!=null)
        skip = settings!!.isAdSkippable
    skip = skip && value
    vastViewOverlay?.canSkip(skip)
}
