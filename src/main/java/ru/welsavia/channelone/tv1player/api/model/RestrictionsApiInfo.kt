/*
 * Immutable bundle of restrictions API URLs, replacement URL and refresh period.
 */
package ru.welsavia.channelone.tv1player.api.model

data class RestrictionsApiInfo(
    val restrictionsApiUrl: String,
    val restrictionsApiUrls: List<String>,
    val restrictionsReplacementUrl: String,
    val restrictionsRefreshPeriod: Long
) {

    /**
     * True if either the single URL or the list is non-empty; list entries aren't checked.
     */
    fun isValid(): Boolean {
        return restrictionsApiUrl.isNotEmpty() || restrictionsApiUrls.isNotEmpty()
    }
}
