/*
 * Prepares a pre-roll middleware's ad, returning once prepareAd completes.
 */
package ru.welsavia.channelone.tv1player.player

import ru.welsavia.channelone.tv1player.ad.AdViewerMiddleware

private suspend fun preparePreRollAd(middleware: AdViewerMiddleware) {
    middleware.prepareAd()
}
