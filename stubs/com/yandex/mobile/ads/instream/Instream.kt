// Stand-in for the instream ad loading of com.yandex.android:mobileads (not served): no ad service
// is behind it, so every request is answered with no ad.
package com.yandex.mobile.ads.instream

import android.content.Context

interface InstreamAd

interface InstreamAdLoadListener {
    fun onInstreamAdLoaded(instreamAd: InstreamAd)
    fun onInstreamAdFailedToLoad(message: String)
}

class InstreamAdRequestConfiguration private constructor() {
    /**
     * Ignores every argument, and build() keeps none of them; the library's builder carries them
     * into the request.
     */
    class Builder(pageId: String) {
        fun setParameters(parameters: Map<String, String>) = this
        fun setCategoryId(categoryId: String) = this
        fun build() = InstreamAdRequestConfiguration()
    }
}

/**
 * Answers a request with no ad once both the request and a listener are there, in either order.
 */
class InstreamAdLoader(context: Context) {
    private var listener: InstreamAdLoadListener? = null
    private var requested = false

    fun loadInstreamAd(context: Context, configuration: InstreamAdRequestConfiguration) {
        requested = true
        answer()
    }

    fun setInstreamAdLoadListener(listener: InstreamAdLoadListener?) {
        this.listener = listener
        answer()
    }

    private fun answer() {
        val listener = listener ?: return
        if (!requested) return
        requested = false
        listener.onInstreamAdFailedToLoad("No ad")
    }
}

interface InstreamAdBreakQueue<T> {
    fun poll(): T?
}

interface InstreamAdBreakEventListener {
    fun onInstreamAdBreakPrepared()
    fun onInstreamAdBreakStarted()
    fun onInstreamAdBreakCompleted()
    fun onInstreamAdBreakError(message: String)
}
