/*
 * Callbacks for an ad controller's owner; only onAdControllerReady must be implemented, as the
 * others have defaults.
 */
package ru.valvoro.interfaces

import ru.valvoro.ctc_android_adsdk.AdController

interface AdControllerDelegate {
    fun shouldStartAd(): Boolean {
        return true
    }

    fun onAdControllerReady(controller: AdController, rolls: List<Double>)

    fun adFinished(adWasShown: Boolean) {}
}
