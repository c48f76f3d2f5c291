/*
 * Turns player, ad and stream lifecycle calls into tracking requests. Each event method builds a
 * fresh MustacheContainer with the event name and its own values, joins the URL templates from
 * trackingInfo.events with those from the current EPG tracking, and passes both to trackEvent.
 * trackEvent resolves each template against the container and the current program through
 * mustacheResolver and sends the result to ValvoroTrackingNetworkClient with userAgent. The setter
 * methods store session-wide values in mustacheResolver for later URLs. timeCountsResolver
 * supplies player timers, and adTimer carries the last ad loading time into creativeStart.
 */
package ru.welsavia.channelone.tv1player.tracker.internal

import ru.welsavia.channelone.tv1player.api.entries.Tracking
import ru.welsavia.channelone.tv1player.api.model.OrbitTrackingData
import ru.welsavia.channelone.tv1player.epg.EpgProvider
import ru.welsavia.channelone.tv1player.epg.model.Program
import ru.welsavia.channelone.tv1player.player.model.AdType
import ru.welsavia.channelone.tv1player.player.model.ErrorId
import ru.welsavia.channelone.tv1player.tracker.internal.model.EventsInfo
import ru.welsavia.channelone.tv1player.tracker.internal.model.MustacheContainer
import ru.welsavia.channelone.tv1player.tracker.internal.model.StreamType
import ru.welsavia.channelone.tv1player.tracker.internal.model.TrackingConfigMapper
import ru.welsavia.channelone.tv1player.tracker.internal.model.TrackingInfo
import ru.welsavia.channelone.tv1player.tracker.internal.model.TrackingMustacheResolver
import ru.welsavia.channelone.tv1player.tracker.internal.model.ValvoroTrackingHolder

/**
 * The constructor is internal, so instances are built inside this module. mustacheResolver and
 * timeCountsResolver are held for the tracker's lifetime; no method here swaps them.
 */
class ValvoroStatisticTracker internal constructor(
    internal val trackingInfo: TrackingInfo,
    internal var mustacheResolver: TrackingMustacheResolver,
    private var timeCountsResolver: TimeCountsResolver,
    private val userAgent: String
) {

    /**
     * Stays null until setEpgProvider is called. It is read again on every event, both for the EPG
     * URL list and for the program passed to the resolver.
     */
    private var epgProvider: EpgProvider? = null
    /**
     * Holds the duration from the last measureAdLoadingTime call that completed, or 0 before any.
     * Only creativeStart reads it, and nothing resets it after use.
     */
    private val adTimer = AdTimer()

    // The resolver also implements the timer state control interface
    fun getTrackerTimerStateChanger(): TrackerTimerStateChanger{
        // The returned object is the one the event methods read getCurrentPlayerTimers from, so
        // timer state changed through it shows up in the timers of later events.
        return timeCountsResolver
    }

    fun playerInitComplete() {

        val eventName = "init_end"
        // No timers are set for this event, unlike most of the other events.
        val mustacheContainer = createEventMustacheContainer(eventName)

        val epgEvents = epgTrackingEvents.initCompleteTrackingUrls
        val activityEvents = trackingInfo.events.initCompleteTrackingUrls

        // Activity URLs come first, then EPG URLs, and trackEvent sends them in that order.
        // Duplicates are not removed, so a template present in both lists is sent twice.
        trackEvent(activityEvents + epgEvents, mustacheContainer)
    }

    fun creativeRequest(type: AdType) {

        val eventName = "ad_request_no_wrapper"
        val mustacheContainer = createEventMustacheContainer(eventName).apply {
            setAdPosition(type)
        }

        val epgEvents = epgTrackingEvents.adRequestNoWrapperTrackingUrls
        val activityEvents = trackingInfo.events.adRequestNoWrapperTrackingUrls

        trackEvent(activityEvents + epgEvents, mustacheContainer)
    }

    fun creativeEnd(type: AdType) {

        val eventName = "client_creative_end"
        val mustacheContainer = createEventMustacheContainer(eventName).apply {
            setAdPosition(type)
            setTimers(timeCountsResolver.getCurrentPlayerTimers())
        }

        val epgEvents = epgTrackingEvents.creativeEndTrackingUrls
        val activityEvents = trackingInfo.events.creativeEndTrackingUrls

        trackEvent(activityEvents + epgEvents, mustacheContainer)
    }

    fun tvisEnd() {

        val eventName = "tvis_creative_end"
        val mustacheContainer = createEventMustacheContainer(eventName).apply {
            setTimers(timeCountsResolver.getCurrentPlayerTimers())
        }

        val epgEvents = epgTrackingEvents.tvisCreativeEndUrls
        val activityEvents = trackingInfo.events.tvisCreativeEndUrls

        trackEvent(activityEvents + epgEvents, mustacheContainer)
    }

    fun adSlotEnd(type: AdType) {

        val eventName = "client_ad_block_end"
        val mustacheContainer = createEventMustacheContainer(eventName).apply {
            setAdPosition(type)
            setTimers(timeCountsResolver.getCurrentPlayerTimers())
        }

        val epgEvents = epgTrackingEvents.adBlockEndTrackingUrls
        val activityEvents = trackingInfo.events.adBlockEndTrackingUrls

        trackEvent(activityEvents + epgEvents, mustacheContainer)
    }

    fun mainContentEnd() {

        val eventName = "content_end"
        val mustacheContainer =  createEventMustacheContainer(eventName).apply {
            setTimers(timeCountsResolver.getCurrentPlayerTimers())
        }

        val epgEvents = epgTrackingEvents.contentEndTrackingUrls
        val activityEvents = trackingInfo.events.contentEndTrackingUrls

        trackEvent(activityEvents + epgEvents, mustacheContainer)
    }

    fun heartbeat() {

        val eventName = "heartbeat"
        val mustacheContainer = createEventMustacheContainer(eventName).apply {
            setTimers(timeCountsResolver.getCurrentPlayerTimers())
        }

        val epgEvents = epgTrackingEvents.heartbeatTrackingUrls
        val activityEvents = trackingInfo.events.heartbeatTrackingUrls

        trackEvent(activityEvents + epgEvents, mustacheContainer)
    }

    fun heartbeatTns() {
        val eventName = "heartbeat_tns"
        // Unlike heartbeat, this event carries no player timers.
        val mustacheContainer = createEventMustacheContainer(eventName)

        val epgEvents = epgTrackingEvents.heartbeatTnsTrackingUrls
        val activityEvents = trackingInfo.events.heartbeatTnsTrackingUrls

        trackEvent(activityEvents + epgEvents, mustacheContainer)
    }

    fun mainContentPauseStart() {

        val eventName = "pause_start"
        val mustacheContainer = createEventMustacheContainer(eventName).apply {
            setTimers(timeCountsResolver.getCurrentPlayerTimers())
        }

        val epgEvents = epgTrackingEvents.pauseStartTrackingUrls
        val activityEvents = trackingInfo.events.pauseStartTrackingUrls

        trackEvent(activityEvents + epgEvents, mustacheContainer)
    }

    fun mainContentPauseEnd() {

        val eventName = "pause_end"
        val mustacheContainer = createEventMustacheContainer(eventName).apply {
            setTimers(timeCountsResolver.getCurrentPlayerTimers())
        }

        val epgEvents = epgTrackingEvents.pauseEndTrackingUrls
        val activityEvents = trackingInfo.events.pauseEndTrackingUrls

        trackEvent(activityEvents + epgEvents, mustacheContainer)
    }

    /**
     * All four arguments may be null. errorTittle and individualErrorCode are passed on as they
     * are.
     */
    fun mainContentError(
        errorTittle: String?,
        error: Throwable?,
        individualErrorCode: String?,
        errorId: ErrorId?
    ) {

        val eventName = "error"
        val mustacheContainer = createEventMustacheContainer(eventName).apply {
            setErrorTitle(errorTittle)
            setErrorAdv(error)
            // String interpolation of a null errorId produces the literal text "null", not an
            // empty value.
            setErrorId("${errorId?.errorId}")
            setIndividualErrorCode(individualErrorCode)
            setTimers(timeCountsResolver.getCurrentPlayerTimers())
        }

        val epgEvents = epgTrackingEvents.errorTrackingUrls
        val activityEvents = trackingInfo.events.errorTrackingUrls

        trackEvent(activityEvents + epgEvents, mustacheContainer)
    }

    /**
     * type is nullable here, unlike the other ad events. The same Throwable supplies both the
     * title and the extra error details.
     */
    fun creativeError(type: AdType?, error: Throwable) {
        val eventName = "adserror"
        val mustacheContainer = createEventMustacheContainer(eventName).apply {
            setErrorTitle(error)
            setErrorAdv(error)
            setAdPosition(type)
            setTimers(timeCountsResolver.getCurrentPlayerTimers())
        }

        val epgEvents = epgTrackingEvents.adsErrorTrackingUrls
        val activityEvents = trackingInfo.events.adsErrorTrackingUrls

        trackEvent(activityEvents + epgEvents, mustacheContainer)
    }

    fun tvisRequest() {

        val eventName = "tvis_request_no_wrapper"
        val mustacheContainer = createEventMustacheContainer(eventName).apply {
            setTimers(timeCountsResolver.getCurrentPlayerTimers())
        }

        val epgEvents = epgTrackingEvents.tvisRequestUrls
        val activityEvents = trackingInfo.events.tvisRequestUrls

        trackEvent(activityEvents + epgEvents, mustacheContainer)
    }

    fun tvisError(error: Throwable) {

        val eventName = "tvis_error"
        val mustacheContainer = createEventMustacheContainer(eventName).apply {
            setErrorTitle(error)
            setErrorAdv(error)
            setTimers(timeCountsResolver.getCurrentPlayerTimers())
        }

        val epgEvents = epgTrackingEvents.tvisErrorUrls
        val activityEvents = trackingInfo.events.tvisErrorUrls

        trackEvent(activityEvents + epgEvents, mustacheContainer)
    }

    fun advertClick(type: AdType) {

        val eventName = "advert_click"
        val mustacheContainer = createEventMustacheContainer(eventName).apply {
            setAdPosition(type)
            setTimers(timeCountsResolver.getCurrentPlayerTimers())
        }

        val epgEvents = epgTrackingEvents.advertClickTrackingUrls
        val activityEvents = trackingInfo.events.advertClickTrackingUrls

        trackEvent(activityEvents + epgEvents, mustacheContainer)
    }

    /**
     * Example: a call with 404 and a null apiUrl sends the title "Http response has error 404",
     * error id API2RE and the api URL "UNKNOWN_URL" to the apiErrorUrls lists.
     */
    fun onApiRequestHttpErrorCode(httpErrorCode: Int, apiUrl: String?, e: Throwable?) {
        val eventName = "apierror"
        val mustacheContainer = createEventMustacheContainer(eventName).apply {
            setErrorId("${ErrorId.API2RE.errorId}")
            setErrorTitle("Http response has error $httpErrorCode")
        }

        // With a null throwable, no extra error details are set. The title and error id still
        // describe the failure.
        if (e != null) {
            mustacheContainer.setErrorAdv(e)
        }

        var attributeUrl = UNKNOWN_URL
        // A null apiUrl falls back to UNKNOWN_URL, so the API URL value is set for every API error
        // event.
        if (apiUrl != null) {
            attributeUrl = apiUrl
        }

        mustacheContainer.apply {
            setApiUrl(attributeUrl)
            setTimers(timeCountsResolver.getCurrentPlayerTimers())
        }

        val epgEvents = epgTrackingEvents.apiErrorUrls
        val activityEvents = trackingInfo.events.apiErrorUrls

        trackEvent(activityEvents + epgEvents, mustacheContainer)
    }

    /**
     * This method shares the event name "apierror" and the apiErrorUrls lists with
     * onApiRequestHttpErrorCode. Receivers can tell the two apart only by the API2PE error id and
     * the fixed parse-error title.
     */
    fun onApiParseResponseError(apiUrl: String?, e: Throwable?) {
        val eventName = "apierror"
        val mustacheContainer = createEventMustacheContainer(eventName).apply {
            setErrorId("${ErrorId.API2PE.errorId}")
            setErrorTitle("Response data parse error")
        }

        if (e != null) {
            mustacheContainer
                .setErrorAdv(e)
        }

        var attributeUrl = UNKNOWN_URL
        if (apiUrl != null) {
            attributeUrl = apiUrl
        }

        mustacheContainer.apply {
            setApiUrl(attributeUrl)
            setTimers(timeCountsResolver.getCurrentPlayerTimers())
        }

        val epgEvents = epgTrackingEvents.apiErrorUrls
        val activityEvents = trackingInfo.events.apiErrorUrls

        trackEvent(activityEvents + epgEvents, mustacheContainer)
    }

    fun creativeSkip(type: AdType) {

        val eventName = "client_ad_block_skip"
        val mustacheContainer = createEventMustacheContainer(eventName).apply {
            setAdPosition(type)
            setTimers(timeCountsResolver.getCurrentPlayerTimers())
        }

        val epgEvents = epgTrackingEvents.adBlockSkipTrackingUrls
        val activityEvents = trackingInfo.events.adBlockSkipTrackingUrls

        trackEvent(activityEvents + epgEvents, mustacheContainer)
    }

    fun creativeStart(type: AdType) {
        val eventName = "client_creative_start"
        val mustacheContainer = createEventMustacheContainer(eventName).apply {
            setAdPosition(type)
            // If the payload of the latest measureAdLoadingTime call threw, this still reports the
            // earlier measurement, or 0.
            setAdLoadingTime(adTimer.adParseTime)
            setTimers(timeCountsResolver.getCurrentPlayerTimers())
        }

        val epgEvents = epgTrackingEvents.startCreativeTrackingUrls
        val activityEvents = trackingInfo.events.startCreativeTrackingUrls

        trackEvent(activityEvents + epgEvents, mustacheContainer)
    }

    fun tvisStart() {

        val eventName = "tvis_creative_start"
        val mustacheContainer = createEventMustacheContainer(eventName).apply {
            setTimers(timeCountsResolver.getCurrentPlayerTimers())
        }

        val epgEvents = epgTrackingEvents.tvisCreativeStartUrls
        val activityEvents = trackingInfo.events.tvisCreativeStartUrls

        trackEvent(activityEvents + epgEvents, mustacheContainer)
    }

    fun tvisExpanded() {
        val eventName = "tvis_creative_expanded"
        val mustacheContainer = createEventMustacheContainer(eventName).apply {
            setTimers(timeCountsResolver.getCurrentPlayerTimers())
        }

        val epgEvents = epgTrackingEvents.tvisCreativeExpandedUrls
        val activityEvents = trackingInfo.events.tvisCreativeExpandedUrls

        trackEvent(activityEvents + epgEvents, mustacheContainer)
    }

    fun blackoutStart() {

        val eventName = "client_blackout_start"
        val mustacheContainer = createEventMustacheContainer(eventName).apply {
            setTimers(timeCountsResolver.getCurrentPlayerTimers())
        }

        val epgEvents = epgTrackingEvents.blackoutStartTrackingUrls
        val activityEvents = trackingInfo.events.blackoutStartTrackingUrls

        trackEvent(activityEvents + epgEvents, mustacheContainer)
    }

    fun firstPlayOrAd() {

        val eventName = "first_play_or_ad"
        val mustacheContainer = createEventMustacheContainer(eventName).apply {
            setTimers(timeCountsResolver.getCurrentPlayerTimers())
        }

        val epgEvents = epgTrackingEvents.firstPlayOrAdUrls
        val activityEvents = trackingInfo.events.firstPlayOrAdUrls

        trackEvent(activityEvents + epgEvents, mustacheContainer)
    }

    /**
     * The cause fills both the error title and the extra error details, the same as in tvisError
     * and creativeError.
     */
    fun streamFail(cause: Throwable) {

        val eventName = "stream_fail"
        val mustacheContainer = createEventMustacheContainer(eventName).apply {
            setTimers(timeCountsResolver.getCurrentPlayerTimers())
            setErrorTitle(cause)
            setErrorAdv(cause)
        }

        val epgEvents = epgTrackingEvents.streamFailUrls
        val activityEvents = trackingInfo.events.streamFailUrls

        trackEvent(activityEvents + epgEvents, mustacheContainer)
    }

    /**
     * Only the timer resolver is released. The EPG provider and the values stored in
     * mustacheResolver stay in place.
     */
    fun releaseTracker() {
        timeCountsResolver.release()
    }

    fun setEpgProvider(epgProvider: EpgProvider) {
        this.epgProvider = epgProvider
    }

    /**
     * This is a computed property, not a cached one. Each event maps epgProvider's currentTracking
     * at call time, so a tracking change reaches the next event. Without a provider, the events
     * are mapped from null.
     */
    private val epgTrackingEvents: EventsInfo
        get() {
            val tracking: Tracking? = epgProvider?.currentTracking
            return TrackingConfigMapper.mapEvents(tracking?.events)
        }

    /**
     * Example: 5250 stores "5250" as the millisecond value and "5" as the second value, since the
     * Long division truncates. A value of zero or less is ignored, and the values already stored
     * stay.
     */
    fun setActualTimestamp(actualStreamTime: Long) {
        if (actualStreamTime > 0) {
            val mustacheAdvTimeStampInMsec = "$actualStreamTime"
            val mustacheTimeStampInSec = actualStreamTime / 1000
            mustacheResolver.setTimestampMsecMustache(mustacheAdvTimeStampInMsec)
            mustacheResolver.setTimestampMustache("$mustacheTimeStampInSec")
        }
    }

    fun setBitrate(bitrate: Int) {
        mustacheResolver.setBitrate(bitrate)
    }

    fun setIsFullscreen(isFullscreen: Boolean) {
        mustacheResolver.setIsFullscreen(isFullscreen)
    }

    fun setEpgId(epgId: String) {
        mustacheResolver.setEpgId(epgId)
    }

    fun setDrmSystem(system: String) {
        mustacheResolver.setDrmSystem(system)
    }

    fun hasDrm(hasDrm: Boolean) {
        mustacheResolver.hasDrm(hasDrm)
    }

    /**
     * The time is wall-clock and includes any suspension inside payload. If payload throws, the
     * exception propagates before the assignment, and adParseTime keeps its previous value.
     */
    suspend fun measureAdLoadingTime(payload: suspend () -> Unit) {
        val pastTime = System.currentTimeMillis()
        payload()
        adTimer.adParseTime = System.currentTimeMillis() - pastTime
    }

    internal fun setBlackoutFlag(flag: StreamType) {
        mustacheResolver.setWasBlackoutedMustache(flag)
    }

    fun setStreamFormat(streamFormat: String) {
        mustacheResolver.setStreamFormat(streamFormat)
    }

    fun setCdnDomain(cdnDomain: String) {
        mustacheResolver.setCdnDomain(cdnDomain)
    }

    fun setStreamPath(path: String) {
        mustacheResolver.setStreamPath(path)
    }

    fun setOnPipMode(isOnPipMode: Boolean) {
        mustacheResolver.setPipAttribute(isOnPipMode)
    }

    fun setSubtitlesEnabled(isSubtitlesEnabled: Boolean) {
        mustacheResolver.setSubtitlesAttribute(isSubtitlesEnabled)
    }

    /**
     * Each event gets a new container, so per-event values such as ad position or error details
     * never carry over to the next event. refreshTime stamps each one when it is created.
     */
    private fun createEventMustacheContainer(eventName: String): MustacheContainer {
        return MustacheContainer().apply {
            setEventName(eventName)
            refreshTime()
        }
    }

    private fun trackEvent(events: List<String>, mustacheContainer: MustacheContainer) {
        // The program is looked up once per event and shared by every URL of that event.
        // Program.emptyProgram() stands in when there is no provider or no current program.
        val program = epgProvider?.getCurrentProgram() ?: Program.emptyProgram()
        // Templates are resolved and sent one by one inside apply. The list that map builds is not
        // used afterwards.
        events.map { eventLink ->
            mustacheResolver.createValidUrl(
                    mustacheContainer,
                    program,
                    eventLink
                ).apply {
                    sendTrackingUrlToService(this, mustacheContainer.eventName)
                }
        }
        // The buffering count is cleared after every event, even one with an empty URL list. The
        // count that incrementBufferingCount builds up therefore covers only the time since the
        // previous event.
        mustacheResolver.clearBufferingCount()
    }

    private fun sendTrackingUrlToService(eventUrl: String, eventName: String) {
        val holder = ValvoroTrackingHolder(eventName, eventUrl)
        // Each resolved URL becomes its own holder tagged with the event name, and the shared
        // client object handles the sending.
        ValvoroTrackingNetworkClient.trackEvent(userAgent, holder)
    }

    /**
     * Replaces the data that trackingInfo.events returns for later events. Events already
     * sent are not affected.
     */
    fun replaceDataFromOrbit(orbitTrackingData: OrbitTrackingData) {
        // Only trackingInfo changes. The EPG-side URLs still come from epgProvider.
        trackingInfo.replaceData(orbitTrackingData)
    }

    fun setSdkConfigUrl(sdkConfigUrl: String) {
        mustacheResolver.setSdkConfigUrl(sdkConfigUrl)
    }

    fun incrementBufferingCount() {
        mustacheResolver.incrementBufferingCount()
    }

    companion object {
        /**
         * This is the API URL value reported by the two API error events when no URL is known.
         */
        const val UNKNOWN_URL = "UNKNOWN_URL"
    }

    /**
     * A mutable holder, so measureAdLoadingTime can overwrite the value in place without replacing
     * the val adTimer.
     */
    data class AdTimer(var adParseTime: Long = 0)
}
