package ru.welsavia.channelone.tv1player.player.model

data class RestrictionData(
    val restrictions: List<Restriction>,
    val currentTimestamp: Long
) {
    /**
     * Возвращает, является ли объект данных об ограничениях пустым - список ограничений пуст
     * и текущее время не задано.
     * */
    fun isEmptyRestriction(): Boolean =
        restrictions.isEmpty() && currentTimestamp == ILLEGAL_TIMESTAMP

    companion object {

        /**
         * Marks a current time that was never set.
         */
        const val ILLEGAL_TIMESTAMP = -1L

        fun createEmptyRestrictionData(): RestrictionData {
            return RestrictionData(
                restrictions = emptyList(),
                currentTimestamp = ILLEGAL_TIMESTAMP
            )
        }
    }
}
