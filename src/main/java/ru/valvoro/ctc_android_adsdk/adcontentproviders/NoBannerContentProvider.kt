/*
 * Singleton provider for the no-ad case. It has no view and hands out the shared data and meta
 * deferreds kept by NoBannerMeta.
 */
package ru.valvoro.ctc_android_adsdk.adcontentproviders

import kotlinx.coroutines.Deferred

import ru.valvoro.interfaces.AdContentProvider
import ru.valvoro.interfaces.adstate.AdMeta
import ru.valvoro.interfaces.adstate.NoBannerMeta

object NoBannerContentProvider: AdContentProvider<NoBannerView> {
  /**
   * Always null, so callers of this provider must not expect a view.
   */
  override fun adView(): NoBannerView? = null

  override suspend fun getData(): Deferred<Any> = NoBannerMeta.dataPromise
  override suspend fun getMeta(): Deferred<AdMeta> = NoBannerMeta.metaPromise
}
