/*
 * Converts a restrictions API result into RestrictionData. Timestamps are multiplied by 1000 and
 * converted to Long, and -1 stands in for any missing value. A null result gives an empty
 * restriction list and a current timestamp of -1. In each restriction, null entries are removed
 * from the country and geo lists, and broadcastingAllowed defaults to false.
 */
package ru.welsavia.channelone.tv1player.player.model.mapper

import ru.welsavia.channelone.tv1player.api.entries.RestrictionApiModel
import ru.welsavia.channelone.tv1player.api.entries.RestrictionsResult
import ru.welsavia.channelone.tv1player.player.model.Restriction
import ru.welsavia.channelone.tv1player.player.model.RestrictionData

object RestrictionDataMapper {

    private const val NOT_VALID_TIME_STAMP = -1L

    @JvmStatic
    fun mapApiResultToRestriction(restrictionApiResult: RestrictionsResult?): RestrictionData {
        // For example, a currentTs of 100 gives 100000, while a null result or a null currentTs
        // gives NOT_VALID_TIME_STAMP.
        return RestrictionData(
            restrictions = mapRestrictions(restrictionApiResult),
            currentTimestamp = restrictionApiResult?.currentTs?.times(1000)?.toLong() ?: NOT_VALID_TIME_STAMP
        )
    }

    private fun mapRestrictions(restrictionApiResult: RestrictionsResult?): List<Restriction> {
        val restrictionList = ArrayList<Restriction>()

        // A null model list gives an empty result. Null models are not skipped but mapped to empty
        // restrictions, so the output has the same size as the input.
        restrictionApiResult?.restrictionApiModels?.forEach { apiModel ->
            restrictionList.add(mapRestriction(apiModel))
        }

        return restrictionList
    }

    /**
     * A null model becomes the value from Restriction.createEmptyRestrictionList instead of
     * failing.
     */
    private fun mapRestriction(restrictionApiModel: RestrictionApiModel?): Restriction {
        if (restrictionApiModel == null) {
            return Restriction.createEmptyRestrictionList()
        }

        return Restriction(
            beginTs = restrictionApiModel.beginTs?.times(1000)?.toLong() ?: NOT_VALID_TIME_STAMP,
            endTs = restrictionApiModel.endTs?.times(1000)?.toLong() ?: NOT_VALID_TIME_STAMP,
            allowedCountries = restrictionApiModel.allowedCountries.normalizeStringList(),
            allowedGeo = restrictionApiModel.allowedGeo.normalizeStringList(),
            forbiddenCountries = restrictionApiModel.forbiddenCountries.normalizeStringList(),
            forbiddenGeo = restrictionApiModel.forbiddenGeo.normalizeStringList(),
            broadcastingAllowed = restrictionApiModel.broadcastingAllowed ?: false
        )
    }

    /**
     * Returns a new list in the original order without null elements, so ["a", null, "b"] becomes
     * ["a", "b"], and a null list becomes empty.
     */
    private fun List<String?>?.normalizeStringList(): List<String> {
        val normalizedList = ArrayList<String>()
        this?.forEach {
            it?.let { itt ->
                normalizedList.add(itt)
            }
        }
        return normalizedList
    }
}
