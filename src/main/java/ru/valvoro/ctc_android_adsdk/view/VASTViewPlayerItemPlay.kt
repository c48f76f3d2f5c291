package ru.valvoro.ctc_android_adsdk.view

import kotlinx.coroutines.CoroutineScope

internal class VASTViewPlayerItemPlay(private val item: VASTView.PlayerItem): suspend CoroutineScope.() -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        try {
            // Prepare the player, then suspend until the item's channel gets a value.
            item.preparePlayerForNewAd()

            // Any value received ends the block; the value itself is unused.
            item.channel.receive()
        } catch (e: Exception) {
            // failures while preparing or waiting for the ad result are ignored
        }
    }
}
