/*
 * Wraps a suspendable step that passes the given skip flag to the overlay of the player item's
 * view.
 */
package ru.valvoro.ctc_android_adsdk.view

import kotlinx.coroutines.CoroutineScope

internal class VASTViewPlayerItemCanSkip(
    private val item: VASTView.PlayerItem,
    private val value: Boolean
) : suspend CoroutineScope.() -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        item.vastView.vastViewOverlay.canSkip(value)
    }
}
