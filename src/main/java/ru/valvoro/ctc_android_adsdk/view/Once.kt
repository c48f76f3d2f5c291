/*
 * Returns true before targetTime; at or past it runs the action and returns false to finish.
 */
package ru.valvoro.ctc_android_adsdk.view

internal class Once(
    private val targetTime: Double,
    private val action: () -> Unit,
) : TrackAction {

    override fun process(time: Double): Boolean {
        if (time < targetTime) {
            return true
        }

        action()

        return false
    }
}
