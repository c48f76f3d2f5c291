/*
 * Enumerates segment sources, with UNKNOWN as the value that SegmentStat's placeholder uses.
 */
package ru.welsavia.channelone.tv1player.p2p

enum class Source {
    PDN,
    CDN,
    UNKNOWN;
}
