package ru.welsavia.channelone.tv1player.player.model

/**
 * Вспомогательный класс.
 *
 * Используется для того, чтобы передать адреса, зависящие от орбиты,
 * участвующие в настройке состояния плеера
 * */
data class OrbitDependentlyDataSource(
    val adInjectionsScheduleUrl: String?,
    val adRestrictionsApiUrl: String
)
