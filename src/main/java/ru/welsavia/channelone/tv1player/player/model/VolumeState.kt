/*
 * Two volume states: sound enabled or muted.
 */
package ru.welsavia.channelone.tv1player.player.model

enum class VolumeState {
    ENABLED,
    MUTED
}
