/*
 * Ends whichever player item the view currently holds, which need not be the wrapped item, by
 * sending false on that item's channel.
 */
package ru.valvoro.ctc_android_adsdk.view

import kotlinx.coroutines.CoroutineScope

internal class VASTViewPlayerItemClose(
    private val item: VASTView.PlayerItem
) : suspend CoroutineScope.() -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val currentPlayerItem = item.vastView.currentPlayerItem
        // Does nothing when no item is current.
        if (currentPlayerItem != null) {
            currentPlayerItem.channel.send(false)
        }
    }
}
