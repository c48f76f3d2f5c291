package ru.valvoro.models

/**
 * Данные ссылки на ролик.
 */
class SirenAdItem(
    val item: String?,
    val type: RollItemType?
)
