/*
 * Describes one ad break by its start time and duration.
 */
package ru.welsavia.channelone.tv1player.entities

class AdSlot(val startTime: Long, val duration: Double) {
    override fun toString(): String = "Ad starts at - $startTime duration - $duration"
    /**
     * Duration is ignored, so two slots with the same start time are equal.
     */
    override fun equals(other: Any?) = other is AdSlot && other.startTime == startTime
}
