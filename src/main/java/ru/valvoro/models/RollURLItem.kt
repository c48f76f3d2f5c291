package ru.valvoro.models

/**
 * Элемент для массива ссылок на ролики (роллов).
 *
 * @param url Ссылка на ролик.
 * @param type Тип ролика, описывается моделью данных [RollItemType].
 */
class RollURLItem(
    var url: String,
    val type: RollItemType
)
