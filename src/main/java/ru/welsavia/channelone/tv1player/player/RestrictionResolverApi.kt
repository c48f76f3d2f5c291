/*
 * Contract for starting and stopping restriction checks and feeding them the stream's current
 * timestamp.
 */
package ru.welsavia.channelone.tv1player.player

/**
 * Watches the geo restrictions schedule against the stream's timestamp.
 */
interface RestrictionResolverApi {
    fun startObserveRestrictions()
    fun stopObserveRestrictions()
    fun setStreamTimeStamp(currentTimestamp: Long)
}
