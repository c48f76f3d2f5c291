/*
 * Reads the shared seconds value from the double reference at call time and passes it to
 * showMidRollIfNeed for the given ad.
 */
package ru.welsavia.channelone.tv1player.player

import kotlin.jvm.internal.Ref

import ru.welsavia.channelone.tv1player.ad.AdViewerMiddleware

private suspend fun ModernValvoroTVPlayer.showMidRollWithInitialTime(
    currentAd: AdViewerMiddleware,
    initialTimeForAdSec: Ref.DoubleRef,
) {
    showMidRollIfNeed(currentAd, initialTimeForAdSec.element)
}
