/*
 * Each call starts a coroutine that awaits the view's metas through VASTViewNoBannerFilter and
 * returns an AdMeta.
 */
package ru.valvoro.ctc_android_adsdk.view

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import ru.valvoro.ctc_android_adsdk.pipeAsync
import ru.valvoro.interfaces.adstate.AdMeta
import ru.valvoro.interfaces.adstate.NoBannerMeta

class MetaPromise(
    private val v: VASTView
) : () -> Deferred<AdMeta> {
    override fun invoke() = GlobalScope.async {
        // A null result becomes NoBannerMeta.
        v.vastMetas.pipeAsync(VASTViewNoBannerFilter).await() ?: NoBannerMeta
    }
}
