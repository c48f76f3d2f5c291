/*
 * Holds a snapshot of peer-to-peer figures: a duration, three Traffic counters named cdn, pdn and
 * upload, and an error message that defaults to null.
 */
package ru.welsavia.channelone.tv1player.p2p

data class PeerToPeerStats(
    var duration: Long,
    var cdn: Traffic,
    var pdn: Traffic,
    var upload: Traffic,
    val errorMessage: String? = null
) {
    /**
     * Both factories return a zero duration and new all-zero Traffic objects and differ only in
     * the message, so a non-null errorMessage is what tells a failed read apart from real zero
     * traffic.
     */
    companion object {
        fun disabledTeleportStats(): PeerToPeerStats =
            PeerToPeerStats(
                0,
                Traffic.createEmptyObject(),
                Traffic.createEmptyObject(),
                Traffic.createEmptyObject(),
                "Can't get stats - teleport SDK is null"
            )

        fun wrongTeleportStats(): PeerToPeerStats =
            PeerToPeerStats(
                0,
                Traffic.createEmptyObject(),
                Traffic.createEmptyObject(),
                Traffic.createEmptyObject(),
                "Can't get stats - received stats is null"
            )
    }
}
