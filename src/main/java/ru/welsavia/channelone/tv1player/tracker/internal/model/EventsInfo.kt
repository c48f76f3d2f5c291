/*
 * Keeps, for each kind of tracking event, a mutable list of URLs to call when that event happens.
 * createEmptyEventsInfo builds an instance with every list empty, and replaceEventUrls later sets
 * the TNS heartbeat list from an OrbitTrackingData when that data carries a URL. The lists are
 * shared by reference, so a copy() of an instance sees the same lists, and changes through either
 * one show in both.
 */
package ru.welsavia.channelone.tv1player.tracker.internal.model

import ru.welsavia.channelone.tv1player.api.model.OrbitTrackingData

data class EventsInfo(
    val adsErrorTrackingUrls: MutableList<String>,
    val advertClickTrackingUrls: MutableList<String>,
    val adBlockEndTrackingUrls: MutableList<String>,
    val adBlockSkipTrackingUrls: MutableList<String>,
    val creativeEndTrackingUrls: MutableList<String>,
    val adRequestNoWrapperTrackingUrls: MutableList<String>,
    val contentEndTrackingUrls: MutableList<String>,
    val errorTrackingUrls: MutableList<String>,
    val heartbeatTrackingUrls: MutableList<String>,
    val heartbeatTnsTrackingUrls: MutableList<String>,
    val initCompleteTrackingUrls: MutableList<String>,
    val pauseStartTrackingUrls: MutableList<String>,
    val pauseEndTrackingUrls: MutableList<String>,
    val startCreativeTrackingUrls: MutableList<String>,
    val tvisRequestUrls: MutableList<String>,
    val tvisCreativeStartUrls: MutableList<String>,
    val tvisCreativeEndUrls: MutableList<String>,
    val tvisErrorUrls: MutableList<String>,
    val tvisCreativeExpandedUrls: MutableList<String>,
    val blackoutStartTrackingUrls: MutableList<String>,
    val firstPlayOrAdUrls: MutableList<String>,
    val streamFailUrls:MutableList<String>,
    val apiErrorUrls:MutableList<String>
) {

    companion object {
        /**
         * Each call makes new list instances, so two empty infos never share a list, and filling
         * one leaves the other empty.
         */
        fun createEmptyEventsInfo(): EventsInfo {
            return EventsInfo(
                adsErrorTrackingUrls = mutableListOf(),
                advertClickTrackingUrls = mutableListOf(),
                adBlockEndTrackingUrls = mutableListOf(),
                adBlockSkipTrackingUrls = mutableListOf(),
                creativeEndTrackingUrls = mutableListOf(),
                adRequestNoWrapperTrackingUrls = mutableListOf(),
                contentEndTrackingUrls = mutableListOf(),
                errorTrackingUrls = mutableListOf(),
                heartbeatTrackingUrls = mutableListOf(),
                heartbeatTnsTrackingUrls = mutableListOf(),
                initCompleteTrackingUrls = mutableListOf(),
                pauseStartTrackingUrls = mutableListOf(),
                pauseEndTrackingUrls = mutableListOf(),
                startCreativeTrackingUrls = mutableListOf(),
                tvisRequestUrls = mutableListOf(),
                tvisCreativeStartUrls = mutableListOf(),
                tvisCreativeEndUrls = mutableListOf(),
                tvisErrorUrls = mutableListOf(),
                tvisCreativeExpandedUrls = mutableListOf(),
                blackoutStartTrackingUrls = mutableListOf(),
                firstPlayOrAdUrls = mutableListOf(),
                streamFailUrls = mutableListOf(),
                apiErrorUrls = mutableListOf()
            )
        }
    }


    /**
     * Changes only heartbeatTnsTrackingUrls and leaves every other list as it is. For example,
     * with a list of [a, b], a URL of "c" gives [c], while an empty URL leaves [a, b] unchanged
     * instead of clearing it.
     */
    fun replaceEventUrls(orbitTrackingData: OrbitTrackingData) {
        orbitTrackingData.let {
            // Clearing before adding leaves exactly one URL in the list, so the new URL replaces
            // older ones rather than being appended to them.
            if (it.tnsHeartbeatUrl.isNotEmpty()) {
                heartbeatTnsTrackingUrls.clear()
                heartbeatTnsTrackingUrls.add(it.tnsHeartbeatUrl)
            }
        }
    }
}
