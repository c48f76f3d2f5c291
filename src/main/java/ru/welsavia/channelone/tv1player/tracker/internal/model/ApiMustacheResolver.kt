/*
 * Fills placeholder keys in tracking URLs from an enum-keyed map that starts with the application
 * ID and gains a CDN domain and config checksum through its setters. createValidUrl replaces each
 * mapped key with its value, then removes whatever still matches the unknown-mustache pattern.
 */
package ru.welsavia.channelone.tv1player.tracker.internal.model

import android.net.Uri
import java.util.EnumMap
import ru.welsavia.channelone.tv1player.url.Mustache

internal class ApiMustacheResolver {
    private val deviceDependentlyMustaches = initDeviceDependentlyMustaches()

    private fun initUnknownOrNoDataMustaches(url: String): String {
        // The key of UNKNOWN_MUSTACHE is compiled as a regular expression, so every match is
        // removed, not just a literal copy of the key.
        return url.replace(Mustache.UNKNOWN_MUSTACHE.mustacheKey.toRegex(), "")
    }

    private fun initDeviceDependentlyMustaches(): MutableMap<Mustache, String> {
        val deviceDependentlyMustaches: MutableMap<Mustache, String> =
            EnumMap(Mustache::class.java)

        deviceDependentlyMustaches[Mustache.APPLICATION_ID] = TrackingUtils.applicationID

        return deviceDependentlyMustaches
    }

    @Synchronized
    fun createValidUrl(urlWithMustaches: String): String {
        var init = urlWithMustaches
        for (entry in deviceDependentlyMustaches.entries) {
            val mustache: Mustache = entry.key
            // Values are URL-encoded and keys are matched ignoring case; placeholders with no map
            // entry are left for the regex pass below.
            val replaceValue: String = Uri.encode(entry.value)
            init = init.replace(mustache.mustacheKey, replaceValue, ignoreCase = true)
        }

        return initUnknownOrNoDataMustaches(init)
    }

    fun setCustomCdnDomain(customCdnDomain: String) {
        deviceDependentlyMustaches[Mustache.CUSTOM_CDN_DOMAIN] = customCdnDomain
    }

    fun setConfigCheckSum(checksum: String) {
        deviceDependentlyMustaches[Mustache.CONFIG_CHECKSUM_SHA256] = checksum
    }

}
