/*
 * ComplexSettings holds one of these, the linear listener or else the non-linear one. Every call
 * carries the session id, and the ad may be null in each.
 */
package ru.valvoro.ctc_android_adsdk.adSettings

import ru.valvoro.models.Ad

/**
 * Hears how the ads of a VAST session are resolved and played; vastSessionId tells the sessions
 * apart.
 */
interface VastProcessingListener {
  fun gotWrapperAd(ad: Ad.Wrapper?, vastSessionId: String?)
  fun gotNoBannerWhileUnwrap(ad: Ad.Wrapper?, vastSessionId: String?)
  fun gotErrorWhileUnwrap(ad: Ad.Wrapper?, error: Throwable, vastSessionId: String?)
  /**
   * The ad is resolved to its inline form; yandexDuration is the ad's duration where an instream
   * ad reports it.
   */
  fun endProcessingAd(ad: Ad.InLine?, vastSessionId: String?, yandexDuration: Int? = null)
  fun startPlayingAd(ad: Ad.InLine?, vastSessionId: String?)
  fun endPlayingAd(ad: Ad.InLine?, vastSessionId: String?)
}
