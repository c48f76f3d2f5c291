/*
 * Holds one programme category with non-null fields; emptyCategory gives an all-empty placeholder.
 */
package ru.welsavia.channelone.tv1player.epg.model

data class Category(
    val categoryIdInContractorEpg: String,
    val id: String,
    val title: String
) {
    companion object {
        fun emptyCategory() = Category("", "", "")
    }
}
