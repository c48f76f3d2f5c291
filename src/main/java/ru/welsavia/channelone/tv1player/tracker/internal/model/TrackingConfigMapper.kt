/*
 * Turns an optional tracking config into a TrackingInfo of event URL lists and heartbeat periods.
 * A missing config or events block yields empty event info, each URL list drops null and empty
 * entries, and heartbeat periods are converted from seconds to milliseconds, with zero or negative
 * periods replaced by TrackingInfo.NOT_VALID_VALUE.
 */
package ru.welsavia.channelone.tv1player.tracker.internal.model

import ru.welsavia.channelone.tv1player.api.entries.Events
import ru.welsavia.channelone.tv1player.api.entries.Tracking

internal object TrackingConfigMapper {
    @JvmStatic
    fun mapConfigToInfo(trackingConfig: Tracking?): TrackingInfo {
        // A null config gives the same result as a config with no events and both periods at zero
        // or below.
        return if (trackingConfig == null) {
            TrackingInfo(
                EventsInfo.createEmptyEventsInfo(),
                TrackingInfo.NOT_VALID_VALUE,
                TrackingInfo.NOT_VALID_VALUE
            )
        } else TrackingInfo(
            events = mapEvents(trackingConfig.events),
            heartbeatPeriodMs = mapPeriod(trackingConfig.heartbeatPeriodSec),
            heartbeatTnsPeriodMs = mapPeriod(trackingConfig.heartbeatTnsPeriodSec)
        )
    }

    /**
     * Each of the 23 event URL lists is normalised on its own, so a missing list becomes empty
     * without affecting the others.
     */
    fun mapEvents(events: Events?): EventsInfo {
        return if (events == null) {
            EventsInfo.createEmptyEventsInfo()
        } else {
            EventsInfo(
                adsErrorTrackingUrls = normalizeUrls(events.adsError),
                advertClickTrackingUrls = normalizeUrls(events.advertClick),
                adBlockEndTrackingUrls = normalizeUrls(events.adBlockEnd),
                adBlockSkipTrackingUrls = normalizeUrls(events.adBlockSkip),
                creativeEndTrackingUrls = normalizeUrls(events.creativeEnd),
                adRequestNoWrapperTrackingUrls = normalizeUrls(events.adRequestNoWrapper),
                contentEndTrackingUrls = normalizeUrls(events.contentEnd),
                errorTrackingUrls = normalizeUrls(events.error),
                heartbeatTrackingUrls = normalizeUrls(events.heartbeat),
                heartbeatTnsTrackingUrls = normalizeUrls(events.heartbeatTns),
                initCompleteTrackingUrls = normalizeUrls(events.initComplete),
                pauseStartTrackingUrls = normalizeUrls(events.pauseStart),
                pauseEndTrackingUrls = normalizeUrls(events.pauseEnd),
                startCreativeTrackingUrls = normalizeUrls(events.creativeStart),
                tvisRequestUrls = normalizeUrls(events.tvisRequest),
                tvisCreativeStartUrls = normalizeUrls(events.tvisCreativeStart),
                tvisCreativeEndUrls = normalizeUrls(events.tvisCreativeEnd),
                tvisErrorUrls = normalizeUrls(events.tvisError),
                tvisCreativeExpandedUrls = normalizeUrls(events.tvisCreativeExpanded),
                blackoutStartTrackingUrls = normalizeUrls(events.blackoutStart),
                firstPlayOrAdUrls = normalizeUrls(events.firstPlayOrAd),
                streamFailUrls = normalizeUrls(events.streamFail),
                apiErrorUrls = normalizeUrls(events.apiError)
            )
        }
    }

    /**
     * Returns a new list in input order with duplicates kept; for example [null, "", "a", "a"]
     * becomes ["a", "a"], and a null input gives an empty list.
     */
    private fun normalizeUrls(eventUrls: List<String?>?): MutableList<String> {
        val normalizated = ArrayList<String>()

        eventUrls?.forEach {
            // isNullOrEmpty does not trim, so a whitespace-only URL is kept.
            if (!it.isNullOrEmpty()) normalizated.add(it)
        }

        return normalizated
    }

    private fun mapPeriod(periodInSec: Int): Long {
        // For example, 30 becomes 30000 and 0 or -5 becomes NOT_VALID_VALUE; multiplying by 1000L
        // does the math in Long, so even Int.MAX_VALUE seconds cannot overflow.
        return if (periodInSec <= 0) TrackingInfo.NOT_VALID_VALUE else (periodInSec * 1000L)
    }
}
