/*
 * Each call starts a GlobalScope coroutine that completes once the view's playAds, passed through
 * pipeAsync, has been awaited.
 */
package ru.valvoro.ctc_android_adsdk.view

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import ru.valvoro.ctc_android_adsdk.pipeAsync

class PlayPromise(
    private val v: VASTView
) : ()-> Deferred<Unit> {
    override fun invoke() = GlobalScope.async<Unit> {
        v.playAds.pipeAsync().await()
    }
}
