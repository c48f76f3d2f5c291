/*
 * Enumerates peering modes, with UNKNOWN as the value that SegmentStat's placeholder uses.
 */
package ru.welsavia.channelone.tv1player.p2p

enum class PeeringMode {
    OFF,
    DOWNLOAD,
    UPLOAD,
    FULL,
    UNKNOWN;
}
