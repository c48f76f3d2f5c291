/*
 * Sends false on the wrapped item's own channel, which resumes the play step waiting to receive
 * from it.
 */
package ru.valvoro.ctc_android_adsdk.view

import kotlinx.coroutines.CoroutineScope

internal class VASTViewPlayerItemError(private val item: VASTView.PlayerItem): suspend CoroutineScope.() -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        item.channel.send(false)
    }
}
