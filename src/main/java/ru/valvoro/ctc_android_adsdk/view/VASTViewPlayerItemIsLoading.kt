/*
 * Passes a buffering flag first to the tracking listener, skipped when settings or listener is
 * null, and then to the overlay.
 */
package ru.valvoro.ctc_android_adsdk.view

import kotlinx.coroutines.CoroutineScope

internal class VASTViewPlayerItemIsLoading(
    private val item: VASTView.PlayerItem,
    private val value: Boolean
) : suspend CoroutineScope.() -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        item.vastView.settings?.vastTrackingListener?.onBuffering(value)
        item.vastView.vastViewOverlay.isLoading(value)
    }
}
