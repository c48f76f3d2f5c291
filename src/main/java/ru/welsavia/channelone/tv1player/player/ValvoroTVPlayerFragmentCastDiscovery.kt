/*
 * Restarts cast discovery by passing the fragment's cafSender to startCastDiscovery.
 */
package ru.welsavia.channelone.tv1player.player

private suspend fun ValvoroTVPlayerFragment.restartCastDiscovery() {
    this.startCastDiscovery(cafSender)
}
