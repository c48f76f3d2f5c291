/*
 * Acts as a factory function that returns the same VastViewOverlay given at construction on every
 * call.
 */
package ru.welsavia.channelone.tv1player.player

import ru.valvoro.ctc_android_adsdk.adSettings.VastViewOverlay

class VastViewOverlayProducer(private val vastViewOverlay: VastViewOverlay) : () -> VastViewOverlay {
    override fun invoke(): VastViewOverlay {
        return vastViewOverlay
    }
}
