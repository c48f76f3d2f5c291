/*
 * Wraps the callback-based instream ad loader as a suspend function that returns the loaded ad or
 * throws.
 */
package ru.valvoro.extensions

import android.content.Context
import com.yandex.mobile.ads.instream.InstreamAd
import com.yandex.mobile.ads.instream.InstreamAdLoadListener
import com.yandex.mobile.ads.instream.InstreamAdLoader
import com.yandex.mobile.ads.instream.InstreamAdRequestConfiguration
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

suspend fun InstreamAdLoader.loadAd(
    context: Context,
    configuration: InstreamAdRequestConfiguration
): InstreamAd = suspendCoroutine { cont ->
    try {
        loadInstreamAd(context, configuration)
        // The listener resumes the coroutine: a loaded ad is returned, and a failure throws an
        // Exception carrying the SDK message.
        setInstreamAdLoadListener(object : InstreamAdLoadListener {
            override fun onInstreamAdLoaded(instreamAd: InstreamAd) {
                cont.resume(instreamAd)
            }

            override fun onInstreamAdFailedToLoad(message: String) {
                cont.resumeWithException(Exception(message))
            }
        })
    } catch (e: Exception) {
        // An exception thrown while starting the load reaches the caller as a plain Exception that
        // keeps only the message.
        cont.resumeWithException(Exception(e.message.orEmpty()))
    }
}
