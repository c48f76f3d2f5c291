/*
 * Player controls for user input; goto receives the VastViewGoToContext, such as Label or
 * Fullscreen from the overlay.
 */
package ru.valvoro.ctc_android_adsdk.view

import ru.valvoro.ctc_android_adsdk.adSettings.VastViewGoToContext

interface UserPlayerActions {

    fun isActive(): Boolean

    fun setActive(isActive: Boolean)

    fun skip()

    fun close()

    fun reset()

    fun goto(context: VastViewGoToContext)

    fun pause()

    fun resume()
}
