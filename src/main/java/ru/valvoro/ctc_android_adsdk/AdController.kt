package ru.valvoro.ctc_android_adsdk

import ru.valvoro.interfaces.PlayerListener

/**
 * Combines ad configuration with player events, so an implementation receives PlayerListener
 * callbacks alongside initialize, cancel and refresh.
 */
interface AdController: PlayerListener {

    companion object

    /**
     * Функция инициализации конфигурации контроллера рекламы
     *
     * @param initData - данные для инициализации рекламы
     *
     * @param jsonPath - путь к json с конфигурацией
     */
    @Throws(Exception::class)
    fun initialize (initData: Any, jsonPath: String? = null)

    /**
     * Функция отмены исполнения запросов
     */
    fun cancel()

    /**
     * Функция обновления
     */
    fun refresh()
}
