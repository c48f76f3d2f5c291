/*
 * Collects the per-request values that fill placeholder keys in a tracking URL. Event name,
 * timestamp, error details, API URL, ad position and ad loading time go into one enum-keyed map,
 * while setTimers builds a separate map of timer readings. Each setter overwrites the earlier
 * value for its key, and most setters that take a nullable or possibly empty input leave the
 * existing entry untouched when given one.
 */
package ru.welsavia.channelone.tv1player.tracker.internal.model

import java.util.EnumMap
import ru.welsavia.channelone.tv1player.player.model.AdType
import ru.welsavia.channelone.tv1player.url.Mustache

/**
 * stores data in mustaches for request
 */
internal class MustacheContainer {

    /**
     * Holds one string per key; a key stays absent until its setter first writes it.
     */
    val mustachesForRequest: MutableMap<Mustache, String> = EnumMap(Mustache::class.java)

    /**
     * Stays null until setTimers is called, and is replaced as a whole map on each later call.
     */
    var timeCounterMustaches: Map<Mustache, String>? = null

    fun setEventName(eventName: String) {
        mustachesForRequest[Mustache.EVENT_NAME] = eventName
    }

    fun refreshTime() {
        mustachesForRequest[Mustache.EVENT_TS] = TrackingUtils.currentUserTime
    }

    fun setErrorTitle(throwable: Throwable) {
        // Keeps only the simple class name, so java.io.IOException gives "IOException"; a name
        // with no dot gives an empty string.
        val title = throwable.javaClass.name.substringAfterLast(".", "")
        mustachesForRequest[Mustache.ERROR_TITLE] = title
    }

    fun setErrorTitle(title: String?) {
        // A null title keeps any error title set earlier.
        title?.let {
            mustachesForRequest[Mustache.ERROR_TITLE] = it
        }
    }

    fun setErrorId(errorId: String?) {
        errorId?.let {
            mustachesForRequest[Mustache.ERROR_ID] = it
        }
    }

    fun setIndividualErrorCode(individualErrorCode: String?) {
        individualErrorCode?.let {
            mustachesForRequest[Mustache.INDIVIDUAL_ERROR_CODE] = it
        }
    }

    fun setApiUrl(apiUrl: String) {
        // An empty URL keeps any previous API_URL value.
        if (apiUrl.isNotEmpty()) {
            mustachesForRequest[Mustache.API_URL] = apiUrl
        }
    }

    fun setErrorAdv(throwable: Throwable?) {
        // Unlike the other error setters, a null throwable or message still writes the fallback
        // "unknown error".
        mustachesForRequest[Mustache.ERROR_ADV] = if (throwable?.message != null) {
            // A 250-character message is cut to its first 199 characters; a message of exactly 200
            // is kept whole.
            if ((throwable.message?.length ?: 0) > 200) {
                (throwable.message ?: "unknown error").substring(0, 199)
            } else {
                throwable.message ?: "unknown error"
            }
        } else {
            "unknown error"
        }
    }

    fun setAdPosition(adType: AdType?) {
        // A null type returns without writing; any type other than the three listed also leaves an
        // earlier AD_POSITION in place.
        when (adType ?: return) {
            AdType.PREROLL -> {
                mustachesForRequest[Mustache.AD_POSITION] = TYPE_PREROLL
            }
            AdType.MIDROLL -> {
                mustachesForRequest[Mustache.AD_POSITION] = TYPE_MIDROLL
            }
            AdType.PAUSEROLL -> {
                mustachesForRequest[Mustache.AD_POSITION] = TYPE_PAUSEROLL
            }
            else -> {
            }
        }
    }

    fun setAdLoadingTime(adLoadingTime: Long) {
        mustachesForRequest[Mustache.CREATIVE_FROM_VAST_PARSE_TO_PLAY_MSEC] =
            adLoadingTime.toString()
    }

    fun setTimers(timersContainer: TimerCountsContainer) {
        // Snapshots each counter's current value as a string when called, so later counter changes
        // are not reflected until setTimers runs again.
        timeCounterMustaches = mutableMapOf<Mustache, String>().apply {
            set(Mustache.CLIENT_AD_SEC, timersContainer.adTime.toString())
            set(Mustache.BUFFERING_SEC, timersContainer.bufferingTime.toString())
            set(Mustache.CONTENT_SEC, timersContainer.mainContentTime.toString())
            set(Mustache.PAUSE_SEC, timersContainer.pausedTime.toString())
            set(
                Mustache.STREAM_OR_AD_INITIAL_BEFFERING_MSEC,
                timersContainer.initBeforeStreamStart.toString()
            )
            set(
                Mustache.INIT_BEFORE_STREAM_OR_AD_REQUEST_MSEC,
                timersContainer.initBeforeStreamRequest.toString()
            )
            set(Mustache.BLACKOUT_SEC, timersContainer.blackOutTime.toString())
        }
    }

    /**
     * Reads back the name stored by setEventName, or "unknown event" if none was set.
     */
    val eventName: String
        get() = mustachesForRequest[Mustache.EVENT_NAME] ?: "unknown event"

    companion object {
        private const val TYPE_PREROLL = "preroll"
        private const val TYPE_MIDROLL = "midroll"
        private const val TYPE_PAUSEROLL = "pauseroll"
        private const val UNKNOWN_ERROR = "unknown error"
        private const val UNKNOWN_EVENT = "unknown event"
        private const val UNKNOWN_ERROR_CODE = "000000"
    }
}
