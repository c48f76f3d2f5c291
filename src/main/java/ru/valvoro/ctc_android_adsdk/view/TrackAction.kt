package ru.valvoro.ctc_android_adsdk.view

/**
 * An action is dropped once process returns false.
 */
interface TrackAction {

    // Returns true while the action should keep being processed
    fun process(time: Double): Boolean
}
