/*
 * Builds log text showing how far the broadcast timestamp is from the next ad injection start, or
 * NO_DATA.
 */
package ru.welsavia.channelone.tv1player.util

import ru.welsavia.channelone.tv1player.api.entries.AdInjection

object LogHelper {

    fun nextAdStartsAfter(broadcastTimestamp: Double, adInjections: List<AdInjection>): String {
        val sortedAdInjections = adInjections.sortedBy { it.startTimestampSec }
        for (adInjection in sortedAdInjections) {
            val adStartsAfter = adInjection.startTimestampSec - broadcastTimestamp
            // Sorting first makes the first match the nearest one. A start equal to the timestamp
            // gives 0.0, and if every start is earlier the result is NO_DATA.
            if (broadcastTimestamp <= adInjection.startTimestampSec) {
                return adStartsAfter.toString()
            }
        }
        return "NO_DATA"
    }

}
