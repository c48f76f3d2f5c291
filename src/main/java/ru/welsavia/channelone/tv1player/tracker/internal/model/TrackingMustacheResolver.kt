/*
 * Builds ready-to-send tracking URLs by replacing mustache placeholders with values. A long-lived
 * map holds device, stream and session values; it is seeded once at construction and later updated
 * by the setters. For each request, createValidUrl first refreshes the per-request entries and
 * then substitutes in a fixed order: map values, then time counters, then the container's request
 * values. After that it gives each "uni" random placeholder its own number and deletes whatever
 * matches the unknown mustache. All replacements ignore case and URL-encode the value.
 */
package ru.welsavia.channelone.tv1player.tracker.internal.model

import android.net.Uri
import java.util.EnumMap
import java.util.concurrent.atomic.AtomicInteger
import ru.welsavia.channelone.tv1player.epg.model.Program
import ru.welsavia.channelone.tv1player.tracker.internal.TimeCountsResolver
import ru.welsavia.channelone.tv1player.tracker.internal.model.TrackingUtils.FALSE
import ru.welsavia.channelone.tv1player.tracker.internal.model.TrackingUtils.TRUE
import ru.welsavia.channelone.tv1player.url.Mustache
import ru.welsavia.channelone.tv1player.util.Loggi

internal class TrackingMustacheResolver(private var timeCountsResolver: TimeCountsResolver) {

    /**
     * Running buffering total; the map entry is rewritten from it on each increment, so two
     * increments store "2".
     */
    private var bufferingCount = AtomicInteger()
    /**
     * EnumMap iterates in enum declaration order, which fixes the substitution order when one
     * value could contain another key.
     */
    private val deviceDependentlyMustaches = initDeviceDependentlyMustaches()

    /**
     * Synchronized so that the per-request refresh and the substitutions that read it happen
     * together for one caller.
     */
    @Synchronized
    fun createValidUrl(
        mustacheContainer: MustacheContainer,
        currentProgram: Program,
        urlWithMustaches: String
    ): String {
        var validUrl = urlWithMustaches
        initCurrentRequestMustaches(currentProgram)
        // Map values go in before the request values, so a key present in both gets the map's
        // value.
        for ((mustache, value) in deviceDependentlyMustaches) {
            validUrl = validUrl.replace(mustache.mustacheKey, Uri.encode(value), true)
        }
        // compute desired time counters
        mustacheContainer.timeCounterMustaches?.let {
            for ((mustache, value) in it) {
                // substitute only counters used in the requested url
                if (validUrl.contains(mustache.mustacheKey, true)) {
                    validUrl = validUrl.replace(mustache.mustacheKey, Uri.encode(value), true)
                    // clear counter
                    timeCountsResolver.clearTimer(mustache)
                }
            }
        }
        for ((mustache, value) in mustacheContainer.mustachesForRequest) {
            validUrl = validUrl.replace(mustache.mustacheKey, Uri.encode(value), true)
        }
        // Uni randoms are filled before the unknown placeholders are stripped, so they are not
        // removed by that step.
        return initUnknownOrNoDataMustaches(TrackingUtils.replaceUniRandomMustaches(validUrl))
    }

    private fun initUnknownOrNoDataMustaches(urlForPost: String): String {
        // The key is used as a regex pattern and every match is deleted.
        return urlForPost.replace(Mustache.UNKNOWN_MUSTACHE.mustacheKey.toRegex(), "")
    }

    /**
     * Values are read once here: the sId UUID stays the same for every URL from this resolver, and
     * STREAM_TS keeps the construction time until a setter replaces it. Keys such as BITRATE or
     * CDN are absent until their setters run.
     */
    private fun initDeviceDependentlyMustaches(): MutableMap<Mustache, String> = EnumMap<Mustache, String>(mapOf(
        Mustache.USER_OS_NAME to TrackingUtils.OS_NAME,
        Mustache.SDK_VERSION to TrackingUtils.sdkVersion,
        Mustache.USER_OS_VER_MAJOR to TrackingUtils.osVersionMajor,
        Mustache.USER_OS_VER_MINOR to TrackingUtils.osVersionMinor,
        Mustache.DEVICE_VENDOR to TrackingUtils.deviceVendor,
        Mustache.DEVICE_MODEL to TrackingUtils.deviceModel,
        Mustache.CLIENT_TIME_ZONE_OFFSET to TrackingUtils.timeZoneOffset,
        Mustache.SID to TrackingUtils.sId,
        Mustache.UID to TrackingUtils.userId,
        Mustache.APPLICATION_ID to TrackingUtils.applicationID,
        Mustache.TNS_DEVICE_TYPE to TrackingUtils.tnsDeviceType,
        Mustache.DEVICE_TYPE to TrackingUtils.deviceType,
        Mustache.EVENT_TYPE to TrackingUtils.eventType,
        Mustache.WAS_BLACKOUTED to StreamType.MAIN_VIDEO.value,
        Mustache.PIP to FALSE,
        Mustache.IS_SUBTITLES_ENABLED to FALSE,
        Mustache.STREAM_TS to TrackingUtils.currentUserTime,
        Mustache.STREAM_TS_MSEC to TrackingUtils.currentUserTimeMsec,
        Mustache.BUFFERING_COUNT to bufferingCount.get().toString(),
        Mustache.DRM to FALSE
    ))

    fun setTimestampMustache(timestamp: String) {
        deviceDependentlyMustaches[Mustache.STREAM_TS] = timestamp
    }

    fun setTimestampMsecMustache(timestamp: String) {
        deviceDependentlyMustaches[Mustache.STREAM_TS_MSEC] = timestamp
    }

    fun setBitrate(bitrate: Int) {
        deviceDependentlyMustaches[Mustache.BITRATE] = bitrate.toString()
    }

    fun setDrmSystem(system: String) {
        deviceDependentlyMustaches[Mustache.DRM_SYSTEM_NAME] = system
    }

    fun hasDrm(hasDrm: Boolean) {
        deviceDependentlyMustaches[Mustache.DRM] = if (hasDrm) TRUE else FALSE
    }

    fun setWasBlackoutedMustache(streamType: StreamType) {
        deviceDependentlyMustaches[Mustache.WAS_BLACKOUTED] = streamType.value
    }

    fun setStreamFormat(streamFormat: String) {
        deviceDependentlyMustaches[Mustache.STREAM_FORMAT] = streamFormat
    }

    fun setCdnDomain(cdnDomain: String) {
        deviceDependentlyMustaches[Mustache.CDN] = cdnDomain
    }

    fun setStreamPath(path: String) {
        deviceDependentlyMustaches[Mustache.STREAM_PATH] = path
    }

    fun setSdkConfigUrl(sdkConfigUrl: String) {
        deviceDependentlyMustaches[Mustache.SDK_CONFIG_URL] = sdkConfigUrl
    }

    fun setPipAttribute(isPip: Boolean) {
        deviceDependentlyMustaches[Mustache.PIP] = if (isPip) TRUE else FALSE
    }

    fun setSubtitlesAttribute(isSubtitlesEnabled: Boolean) {
        deviceDependentlyMustaches[Mustache.IS_SUBTITLES_ENABLED] = if (isSubtitlesEnabled) TRUE else FALSE
    }

    fun setIsFullscreen(isFullscreen: Boolean) {
        deviceDependentlyMustaches[Mustache.IS_FULLSCREEN_MODE] = if (isFullscreen) TRUE else FALSE
    }

    fun setEpgId(epgId: String) {
        deviceDependentlyMustaches[Mustache.EPG_ID] = epgId
    }

    fun incrementBufferingCount() {
        deviceDependentlyMustaches[Mustache.BUFFERING_COUNT] = bufferingCount.incrementAndGet().toString()
    }

    fun clearBufferingCount() {
        bufferingCount.set(0)
    }

    /**
     * Runs on every createValidUrl call: a new event time, a new random number shared by all plain
     * INSTANT_RAND_U32INT occurrences in this URL, and the program ids.
     */
    private fun initCurrentRequestMustaches(program: Program) {
        deviceDependentlyMustaches[Mustache.EVENT_TS] = TrackingUtils.currentUserTime
        // The advertising id is resolved only once; a null result is stored as NO_DATA, which is
        // non-null, so it is not looked up again.
        if (deviceDependentlyMustaches[Mustache.ADV_ID] == null) {
            deviceDependentlyMustaches[Mustache.ADV_ID] = TrackingUtils.advId ?: TrackingUtils.NO_DATA
        }
        deviceDependentlyMustaches[Mustache.INSTANT_RAND_U32INT] = TrackingUtils.getRandomU32Int().toString()
        initProgramMustaches(program)
    }

    private fun initProgramMustaches(program: Program) {
        try {
            // Program ids are written only when STREAM_TS parses to a non-zero number. For "0" or
            // a missing entry the method returns early, and any ids from an earlier call stay in
            // the map.
            if ((deviceDependentlyMustaches[Mustache.STREAM_TS]?.toLong() ?: 0L) == 0L) {
                return
            }
        } catch (e: NumberFormatException) {
            Loggi.w("Timestamp parsing error")
            return
        }

        deviceDependentlyMustaches[Mustache.PROJECT_ID] = program.projectId
        deviceDependentlyMustaches[Mustache.SEASON_ID] = program.seasonId
        deviceDependentlyMustaches[Mustache.PROGRAMME_ID] = program.programId
    }
}
