/*
 * Declares callbacks for peer-to-peer events: errors, connection to the server with a peer id,
 * peers joining and leaving, per-segment load and upload stats, and changes of peering mode.
 */
package ru.welsavia.channelone.tv1player.p2p

interface PeerToPeerEventsListener {
    fun onError(error: Throwable)

    fun onServerConnected(peerId: String)

    fun onPeerConnected(userId: String)

    fun onPeerDisconnected(userId: String)

    fun onSegmentLoaded(stat: SegmentStat)

    fun onSegmentUploaded(stat: SegmentStat)

    fun onPeeringModeChanged(mode: PeeringMode)

    /**
     * Implements every callback as a no-op, so it can fill any place that needs a listener when
     * the events are not wanted.
     */
    object Empty : PeerToPeerEventsListener {
        override fun onError(error: Throwable) {
        }

        override fun onServerConnected(peerId: String) {
        }

        override fun onPeerConnected(userId: String) {
        }

        override fun onPeerDisconnected(userId: String) {
        }

        override fun onSegmentLoaded(stat: SegmentStat) {
        }

        override fun onSegmentUploaded(stat: SegmentStat) {
        }

        override fun onPeeringModeChanged(mode: PeeringMode) {
        }
    }
}
