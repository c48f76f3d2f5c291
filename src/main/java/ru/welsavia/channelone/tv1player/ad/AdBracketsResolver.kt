/*
 * Fills bracket placeholders in ad URLs with device and playback values. One EnumMap, built at
 * construction, holds fixed device values, many of them the string "-1". setFrameTimestamp and
 * each prepareUrl call write playhead, timestamp and cache-busting entries into that same map.
 * prepareUrl then replaces every known key, ignoring case, with its URI-encoded value, and finally
 * strips whatever matches the unknown-bracket pattern.
 */
package ru.welsavia.channelone.tv1player.ad

import android.net.Uri

import java.util.EnumMap

import ru.welsavia.channelone.tv1player.tracker.internal.model.TrackingUtils
import ru.welsavia.channelone.tv1player.url.Bracket
import ru.welsavia.channelone.tv1player.url.Bracket.APPBUNDLE
import ru.welsavia.channelone.tv1player.url.Bracket.DEVICE_MODEL
import ru.welsavia.channelone.tv1player.url.Bracket.DEVICE_VENDOR
import ru.welsavia.channelone.tv1player.url.Bracket.IFA
import ru.welsavia.channelone.tv1player.url.Bracket.IFATYPE
import ru.welsavia.channelone.tv1player.url.Bracket.MEDIAPLAYHEAD
import ru.welsavia.channelone.tv1player.url.Bracket.PAGEURL
import ru.welsavia.channelone.tv1player.url.Bracket.USER_OS_NAME
import ru.welsavia.channelone.tv1player.url.Bracket.USER_OS_VER_MAJOR
import ru.welsavia.channelone.tv1player.url.Bracket.USER_OS_VER_MINOR

class AdBracketsResolver {

    /**
     * Shared mutable state: values written here persist across prepareUrl calls, so the last
     * playhead set stays until it is replaced.
     */
    private val deviceDependentlyBrackets: MutableMap<Bracket, String> = initDeviceDependentlyBrackets()

    private fun initUnknownOrNoDataMustaches(url: String): String {
        // The unknown-bracket key is used as a regular expression, so all leftover text matching
        // it is removed.
        return url.replace(Regex(Bracket.UNKNOWN_BRACKET.bracketKey), "")
    }

    /**
     * MEDIAPLAYHEAD has no entry in the map until this is first called, so prepareUrl has no value
     * to substitute for it before then.
     */
    fun setFrameTimestamp(frameTimestamp: Long) {
        deviceDependentlyBrackets[MEDIAPLAYHEAD] = TrackingUtils.getPlayHead(frameTimestamp)
    }

    private fun updateDynamicVars() {
        // Called from each prepareUrl, so every prepared URL gets a freshly computed timestamp and
        // cache-busting value.
        deviceDependentlyBrackets[Bracket.TIMESTAMP] = TrackingUtils.getTimestamp()
        deviceDependentlyBrackets[Bracket.CACHEBUSTING] = TrackingUtils.cacheBusting
    }

    private fun initDeviceDependentlyBrackets(): MutableMap<Bracket, String> {
        // EnumMap iterates in Bracket declaration order, which fixes the order in which
        // replacements are applied.
        val deviceDependentlyMustaches: MutableMap<Bracket, String> = EnumMap(Bracket::class.java)
        deviceDependentlyMustaches[USER_OS_NAME] = "Android"
        deviceDependentlyMustaches[USER_OS_VER_MAJOR] = TrackingUtils.osVersionMajor
        deviceDependentlyMustaches[USER_OS_VER_MINOR] = TrackingUtils.osVersionMinor
        deviceDependentlyMustaches[DEVICE_VENDOR] = TrackingUtils.deviceVendor
        deviceDependentlyMustaches[DEVICE_MODEL] = TrackingUtils.deviceModel
        deviceDependentlyMustaches[IFA] = TrackingUtils.userId
        deviceDependentlyMustaches[IFATYPE] = TrackingUtils.ifaType
        deviceDependentlyMustaches[PAGEURL] = TrackingUtils.pageUrl
        deviceDependentlyMustaches[APPBUNDLE] = TrackingUtils.applicationID
        deviceDependentlyMustaches[Bracket.CLIENTUA] = "-1"
        deviceDependentlyMustaches[Bracket.DOMAIN] = "-1"
        deviceDependentlyMustaches[Bracket.VASTVERSIONS] = "-1"
        deviceDependentlyMustaches[Bracket.APIFRAMEWORKS] = "-1"
        deviceDependentlyMustaches[Bracket.PLAYERSIZE] = "-1"
        deviceDependentlyMustaches[Bracket.USER_BROWSER] = "-1"
        deviceDependentlyMustaches[Bracket.USER_BROWSER_VER_MAJOR] = "-1"
        deviceDependentlyMustaches[Bracket.USER_BROWSER_VER_MINOR] = "-1"
        deviceDependentlyMustaches[Bracket.EXPAND_BUTTON_KEY_CODE] = "-1"
        return deviceDependentlyMustaches
    }

    /**
     * Synchronized because it writes the shared map before reading it; for example, a timestamp
     * bracket in the URL gets the value just set by updateDynamicVars, encoded with Uri.encode and
     * matched ignoring case.
     */
    @Synchronized
    fun prepareUrl(urlWithMustaches: String): String {
        var resultUrl = urlWithMustaches
        updateDynamicVars()
        for (entry in deviceDependentlyBrackets.entries) {
            val mustacheKeyName = entry.key
            val mustaceValue = Uri.encode(entry.value)
            resultUrl = resultUrl.replace(mustacheKeyName.bracketKey, mustaceValue, true)
        }
        return initUnknownOrNoDataMustaches(resultUrl)
    }

}
