package ru.welsavia.channelone.tv1player.tracker.internal.model

import ru.welsavia.channelone.tv1player.api.entries.Events
import ru.welsavia.channelone.tv1player.api.entries.Tracking

internal object TrackingConfigMapper {
    @JvmStatic
    fun mapConfigToInfo(trackingConfig: Tracking?): TrackingInfo {
        // A missing config gives empty events and -1 for both periods, the same result mapPeriod
        // gives for disabled periods.
        return if (trackingConfig == null) {
            TrackingInfo(
                EventsInfo.createEmptyEventsInfo(),
                -1,
                -1
            )
        } else TrackingInfo(
            eventsInfo = mapEvents(trackingConfig.events),
            heartbeatPeriodMs = mapPeriod(trackingConfig.heartbeatPeriodSec),
            heartbeatTnsPeriodMs = mapPeriod(trackingConfig.heartbeatTnsPeriodSec)
        )
    }

    /**
     * A null Events block maps to empty lists, so callers never get null URL lists.
     */
    fun mapEvents(events: Events?): EventsInfo {
        return if (events == null) {
            EventsInfo.createEmptyEventsInfo()
        } else {
            EventsInfo(
                adsError = normalizeUrls(events.adsError),
                advertClick = normalizeUrls(events.advertClick),
                adBlockEnd = normalizeUrls(events.adBlockEnd),
                adBlockSkip = normalizeUrls(events.adBlockSkip),
                creativeEnd = normalizeUrls(events.creativeEnd),
                adRequestNoWrapper = normalizeUrls(events.adRequestNoWrapper),
                contentEnd = normalizeUrls(events.contentEnd),
                error = normalizeUrls(events.error),
                heartbeat = normalizeUrls(events.heartbeat),
                heartbeatTns = normalizeUrls(events.heartbeatTns),
                initComplete = normalizeUrls(events.initComplete),
                pauseStart = normalizeUrls(events.pauseStart),
                pauseEnd = normalizeUrls(events.pauseEnd),
                creativeStart = normalizeUrls(events.creativeStart),
                tvisRequest = normalizeUrls(events.tvisRequest),
                tvisCreativeStart = normalizeUrls(events.tvisCreativeStart),
                tvisCreativeEnd = normalizeUrls(events.tvisCreativeEnd),
                tvisError = normalizeUrls(events.tvisError),
                tvisCreativeExpanded = normalizeUrls(events.tvisCreativeExpanded),
                blackoutStart = normalizeUrls(events.blackoutStart),
                firstPlayOrAd = normalizeUrls(events.firstPlayOrAd),
                streamFail = normalizeUrls(events.streamFail),
                apiError = normalizeUrls(events.apiError)
            )
        }
    }

    /**
     * Drops null and empty entries and keeps order and duplicates; a null list gives an empty
     * list.
     */
    private fun normalizeUrls(eventUrls: List<String?>?): List<String> {
        val normalizated = ArrayList<String>()

        eventUrls?.forEach {
            if (!it.isNullOrEmpty()) normalizated.add(it)
        }

        return normalizated
    }

    /**
     * Seconds to milliseconds, e.g. 30 becomes 30000. Zero or negative means disabled and maps to
     * -1. The Long multiply avoids Int overflow.
     */
    private fun mapPeriod(periodInSec: Int): Long {
        return if (periodInSec <= 0) -1 else (periodInSec * 1000L)
    }
}
