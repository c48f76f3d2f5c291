/*
 * Fires only when time lands within delta of targetTime: target 10, delta 0.5 fires at 9.6, not
 * 10.6.
 */
package ru.valvoro.ctc_android_adsdk.view

class OncePrecise(
    private val targetTime: Double,
    private val delta: Double,
    private val action: () -> Unit,
) : TrackAction {

    override fun process(time: Double): Boolean {
        if (targetTime > time + delta || targetTime < time - delta) {
            return true
        }

        action()

        return false
    }
}
