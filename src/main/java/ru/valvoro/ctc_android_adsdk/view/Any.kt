/*
 * Runs the action with every time and always returns true, never finishing.
 */
package ru.valvoro.ctc_android_adsdk.view

internal class Any(
    private val action: (current: Double) -> Unit,
) : TrackAction {

    override fun process(time: Double): Boolean {
        action(time)
        return true
    }
}
