/*
 * Describes the read-only settings an AdView gets in prepare. AdViewerMiddleware passes a
 * ComplexSettings here, which fills in fallbacks for values that were not given.
 */
package ru.valvoro.ctc_android_adsdk.adSettings

import android.view.ViewGroup

/**
 * What an ad view reads from its settings, whatever the kind of ad.
 */
interface AdSettings {
  /**
   * The container the ad is shown in.
   */
  val inlineView: () -> ViewGroup
  /**
   * On a TV player the ad cannot be clicked through to the advertiser.
   */
  val isTvPlayer: Boolean
  val isAdSkippable: Boolean
  /**
   * Ad and tracking requests go over https even when their URL says http.
   */
  val forceHttps: Boolean
  /**
   * Sent with the VAST request that AdViewerMiddleware makes through NetworkManager.
   */
  val userAgent: String
  /**
   * Values for the mustache placeholders of tracking URLs, by placeholder.
   */
  val valuesForMustaches: Map<String, String>?
  /**
   * Asks before the advertiser's page is opened; the answer goes to the callback it is given.
   */
  val adShowConfirmation: (((Boolean) -> Unit) -> Unit)?
}
