/*
 * Sends false on the wrapped item's channel, which resumes the play step waiting for this item's
 * result.
 */
package ru.valvoro.ctc_android_adsdk.view

import kotlinx.coroutines.CoroutineScope

internal class VASTViewPlayerItemSuccess(private val item:VASTView.PlayerItem): suspend CoroutineScope.() -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        item.channel.send(false)
    }
}
