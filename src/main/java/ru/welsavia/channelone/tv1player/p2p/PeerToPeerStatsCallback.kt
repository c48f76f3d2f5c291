/*
 * Single-method callback through which a finished PeerToPeerStats result is handed to the caller.
 */
package ru.welsavia.channelone.tv1player.p2p

interface PeerToPeerStatsCallback {
    fun onStatsReady(stats: PeerToPeerStats)
}
