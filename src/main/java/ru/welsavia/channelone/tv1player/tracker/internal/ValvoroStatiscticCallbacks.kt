/*
 * Declares the statistics events the internal tracker can report. These cover stream, API and
 * main-content failures, the per-AdType creative lifecycle, ad-slot end and clicks, blackout,
 * pause end and content end, heartbeats and player initialisation.
 */
package ru.welsavia.channelone.tv1player.tracker.internal

import ru.welsavia.channelone.tv1player.player.model.AdType
import ru.welsavia.channelone.tv1player.player.model.ErrorId as ErrorCodeType

internal interface ValvoroStatiscticCallbacks {
    fun streamFail()
    fun creativeRequest(type: AdType)
    fun creativeStart(type: AdType)
    fun creativeEnd(type: AdType)
    fun creativeSkip(type: AdType)
    /**
     * The type is nullable, so a creative error can be reported before its AdType is known.
     */
    fun creativeError(type: AdType?, error: Throwable)
    fun adSlotEnd(type: AdType)
    fun advertClick(type: AdType)
    fun apiError(message: String, apiUrl: String)
    fun blackoutStart()
    fun mainContentError(
        errorTittle: String?,
        error: Throwable?,
        errorCode: String?,
        errorCodeType: ErrorCodeType?
    )

    fun firstPlayOrAd()
    fun mainContentPauseEnd()
    fun mainContentEnd()
    fun heartbeat()
    fun heartbeatTns()
    fun playerInitComplete()
    fun releaseTracker()
}
