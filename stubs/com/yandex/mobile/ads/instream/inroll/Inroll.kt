// Stand-in for the inroll ad breaks of com.yandex.android:mobileads (not served): with no ad ever
// loaded, the queue of breaks is always empty.
package com.yandex.mobile.ads.instream.inroll

import android.content.Context
import com.yandex.mobile.ads.instream.InstreamAd
import com.yandex.mobile.ads.instream.InstreamAdBreakEventListener
import com.yandex.mobile.ads.instream.InstreamAdBreakQueue
import com.yandex.mobile.ads.instream.player.ad.InstreamAdPlayer
import com.yandex.mobile.ads.instream.player.ad.InstreamAdView

interface Inroll {
    fun setListener(listener: InstreamAdBreakEventListener)
    fun prepare(player: InstreamAdPlayer)
    fun play(adView: InstreamAdView)
}

/**
 * Ignores both arguments; the library fills this queue from the given ad's breaks.
 */
class InrollQueueProvider(context: Context, instreamAd: InstreamAd) {
    val queue: InstreamAdBreakQueue<Inroll> = object : InstreamAdBreakQueue<Inroll> {
        override fun poll(): Inroll? = null
    }
}
