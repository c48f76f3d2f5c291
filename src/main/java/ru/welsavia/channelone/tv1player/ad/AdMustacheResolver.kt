/*
 * Substitutes mustache placeholders in ad URLs and request parameters with tracking identifiers, a
 * caller-supplied random number and, when available, contractor IDs of the current EPG program.
 * Every public method rebuilds the value map through initAdMustaches, so values reflect
 * TrackingUtils and the EPG at call time. prepareUrl and prepareParamsList then also apply the
 * TrackingUtils random replacements and strip everything matching the unknown-mustache pattern.
 */
package ru.welsavia.channelone.tv1player.ad

import android.net.Uri

import ru.welsavia.channelone.tv1player.epg.EpgProvider
import ru.welsavia.channelone.tv1player.tracker.internal.model.TrackingUtils
import ru.welsavia.channelone.tv1player.url.Mustache
import ru.welsavia.channelone.tv1player.url.Mustache.ADFOX_EID3
import ru.welsavia.channelone.tv1player.url.Mustache.ADV_ID
import ru.welsavia.channelone.tv1player.url.Mustache.CONTRACTOR_CATEGORY_ID
import ru.welsavia.channelone.tv1player.url.Mustache.CONTRACTOR_EPISODE_ID
import ru.welsavia.channelone.tv1player.url.Mustache.CONTRACTOR_PROJECT_ID
import ru.welsavia.channelone.tv1player.url.Mustache.CONTRACTOR_SEASON_ID
import ru.welsavia.channelone.tv1player.url.Mustache.INSTANT_RAND_U32INT
import ru.welsavia.channelone.tv1player.url.Mustache.LPD_ID
import ru.welsavia.channelone.tv1player.url.Mustache.SESSION_ID
import ru.welsavia.channelone.tv1player.url.Mustache.UID
import ru.welsavia.channelone.tv1player.url.Mustache.UNKNOWN_MUSTACHE

class AdMustacheResolver(private val epgProvider: EpgProvider?) {

    fun prepareUrl(url: String, randomUInt: String): String {
        var resultUrl = url
        for (entry in initAdMustaches(randomUInt)) {
            val mustacheKeyName = entry.key
            // Values are URI-encoded because they land inside a URL; key matching ignores case.
            val mustaceValue = Uri.encode(entry.value)
            resultUrl = resultUrl.replace(mustacheKeyName.mustacheKey, mustaceValue, true)
        }

        // Random placeholders are handed to TrackingUtils only after the known keys are replaced.
        resultUrl = TrackingUtils.replaceUniRandomMustaches(resultUrl)

        return initUnknownOrNoDataMustaches(resultUrl)
    }

    /**
     * Rewrites the caller's map in place and returns that same map; only values change, never
     * keys, and unlike prepareUrl the values are not URI-encoded.
     */
    fun prepareParamsList(params: HashMap<String, String>, randomUInt: String): HashMap<String, String> {
        for (entry in initAdMustaches(randomUInt)) {
            val mustacheKeyName = entry.key
            val mustacheValue = entry.value
            for (entryInner in params) {
                // Each known key is applied to every parameter value, ignoring case.
                params[entryInner.key] = entryInner.value.replace(mustacheKeyName.mustacheKey, mustacheValue, true)
            }
        }

        TrackingUtils.replaceRandomMustachesFromParams(params)

        for (paramsEntry in params) {
            params[paramsEntry.key] = initUnknownOrNoDataMustaches(paramsEntry.value)
        }

        return params
    }

    /**
     * Exposes the raw values keyed by mustache text, with no encoding, random replacement or
     * stripping.
     */
    fun getParamsFormAdEngine(randomUInt: String): Map<String, String> {
        val adMustaches = initAdMustaches(randomUInt)
        val resultParams = HashMap<String, String>()
        for (entry in adMustaches) {
            resultParams[entry.key.mustacheKey] = entry.value
        }
        return resultParams
    }

    /**
     * The contractor keys are present only when an EPG provider exists and reports a current
     * program; missing advertising and lpd IDs become empty strings.
     */
    private fun initAdMustaches(randomUInt: String): Map<Mustache, String> {
        val playerMustaches = HashMap<Mustache, String>()
        playerMustaches[INSTANT_RAND_U32INT] = randomUInt
        playerMustaches[ADFOX_EID3] = TrackingUtils.eid3
        playerMustaches[ADV_ID] = TrackingUtils.advId.orEmpty()
        playerMustaches[LPD_ID] = TrackingUtils.lpdid.orEmpty()
        playerMustaches[SESSION_ID] = TrackingUtils.sessionId
        playerMustaches[UID] = TrackingUtils.userId

        epgProvider
            ?.getCurrentProgram()
            ?.let { program ->
                val projectId: String = program.programIdContractor
                val seasonId: String = program.seasonIdContractor
                // Multiple entries are joined with colons, e.g. categories with IDs 12 and 40 give
                // "12:40"; an empty list gives an empty string.
                val categoryId: String = program.categories.map { category -> category.categoryIdInContractorEpg }
                    .joinToString(":")
                val episodeId: String = program.episodes.map { episode -> episode.num }.joinToString(":")

                playerMustaches[CONTRACTOR_PROJECT_ID] = projectId
                playerMustaches[CONTRACTOR_SEASON_ID] = seasonId
                playerMustaches[CONTRACTOR_CATEGORY_ID] = categoryId
                playerMustaches[CONTRACTOR_EPISODE_ID] = episodeId
            }

        return playerMustaches
    }

    private fun initUnknownOrNoDataMustaches(url: String): String {
        // The unknown-mustache key is treated as a regular expression, and all matches are
        // deleted.
        return url.replace(Regex(UNKNOWN_MUSTACHE.mustacheKey), "")
    }

}
