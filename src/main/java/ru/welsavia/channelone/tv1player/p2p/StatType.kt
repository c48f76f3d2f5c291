/*
 * Enumerates two stat scopes: a full total, or only what has accrued since the last checkpoint.
 */
package ru.welsavia.channelone.tv1player.p2p

enum class StatType {
    FULL,
    FROM_LAST_CHECKPOINT;
}
