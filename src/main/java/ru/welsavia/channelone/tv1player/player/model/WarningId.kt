/*
 * Identifies warnings that are reported without stopping playback; only one kind exists.
 */
package ru.welsavia.channelone.tv1player.player.model

/**
 * Non-fatal warnings: WARNTO is no first play or ad within the configured time.
 */
enum class WarningId {
    WARNTO
}
