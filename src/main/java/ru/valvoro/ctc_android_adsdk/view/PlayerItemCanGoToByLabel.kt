/*
 * Passes the go-to result unchanged to the overlay, if one exists.
 */
package ru.valvoro.ctc_android_adsdk.view

suspend fun VASTVideoView.playerItemCanGoToByLabel(result: Boolean) {
    vastViewOverlay?.canGoto(result)
}
