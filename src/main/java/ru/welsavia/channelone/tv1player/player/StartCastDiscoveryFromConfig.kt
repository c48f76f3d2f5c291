/*
 * Starts cast discovery with the cafSender value that applyRemoteConfig stores.
 */
package ru.welsavia.channelone.tv1player.player

internal suspend fun ValvoroTVPlayerFragment.startCastDiscoveryFromConfig() {
    startCastDiscovery(cafSender)
}
