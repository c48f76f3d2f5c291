/*
 * Describes one segment event by its id, its Source and the PeeringMode in effect.
 */
package ru.welsavia.channelone.tv1player.p2p

data class SegmentStat(val segmentId: String, val sourceId: Source, val peeringMode: PeeringMode) {

    companion object {
        /**
         * Returns a placeholder whose source and mode are both UNKNOWN.
         */
        fun createEmptySegmentState(): SegmentStat =
            SegmentStat(
                "",
                Source.UNKNOWN,
                PeeringMode.UNKNOWN
            )
    }
}
