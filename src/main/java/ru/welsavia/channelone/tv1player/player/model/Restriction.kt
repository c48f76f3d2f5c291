/*
 * Describes one broadcast restriction between beginTs and endTs, with allowed and forbidden
 * country and geo lists and a flag for whether broadcasting is allowed.
 */
package ru.welsavia.channelone.tv1player.player.model

import kotlin.jvm.JvmStatic

data class Restriction(
    val beginTs: Long = 0L,
    val endTs: Long = 0L,
    val allowedCountries: List<String>,
    val allowedGeo: List<String>,
    val forbiddenCountries: List<String>,
    val forbiddenGeo: List<String>,
    val broadcastingAllowed: Boolean = false
) {
    companion object {
        @JvmStatic
        fun createEmptyRestrictionList(): Restriction {
            // Both timestamps default to 0, broadcasting is disallowed and all four lists start
            // empty.
            return Restriction(
                broadcastingAllowed = false,
                allowedCountries = mutableListOf(),
                allowedGeo = mutableListOf(),
                forbiddenCountries = mutableListOf(),
                forbiddenGeo = mutableListOf()
            )
        }
    }
}
