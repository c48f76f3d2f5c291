package ru.valvoro.models

/**
 * Массив рекламных роликов, приходящий от сирена.
 */
class SirenAd(
    val preRoll: SirenAdRoll?,
    val pauseRoll: SirenAdRoll?,
    val postRoll: SirenAdRoll?,
    val midRoll: SirenAdRoll?,
    val prePauseRoll: SirenAdRoll?,
    val contentRoll: SirenAdRoll?,
)
