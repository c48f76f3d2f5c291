/*
 * Passes the buffering state to the tracking listener, if there is one, and then to the overlay.
 */
package ru.valvoro.ctc_android_adsdk.view

suspend fun VASTVideoView.playerItemIsLoading(value: Boolean) {
    settings?.vastTrackingListener.let {
        it?.onBuffering(value)
    }
    vastViewOverlay?.isLoading(value)
}
