/*
 * Asks the view's preloading service to pre-cache the model's video URL.
 */
package ru.valvoro.ctc_android_adsdk.view

internal fun VASTVideoView.cacheVideo() {
    preLoadingService.preCacheVideo(model.videoUrl)
}
