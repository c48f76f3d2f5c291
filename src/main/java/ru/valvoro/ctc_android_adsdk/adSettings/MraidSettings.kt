/*
 * Extends the shared ad settings with what an MRAID ad needs. Context and inline container come
 * from providers called on demand. State and placement type are mutable so the ad can change them.
 * Callbacks handle opening URLs and playing video.
 */
package ru.valvoro.ctc_android_adsdk.adSettings

import android.content.Context
import android.view.ViewGroup

import ru.valvoro.ctc_android_adsdk.mraid.mraidProperties.MraidState
import ru.valvoro.ctc_android_adsdk.mraid.mraidProperties.PlacementType
import ru.valvoro.ctc_android_adsdk.mraid.mraidProperties.SupportedNativeFeature

interface MraidSettings : AdSettings {
  val activityContext: () -> Context
  var adState: MraidState
  var placementType: PlacementType
  var forceFullScreen: Boolean
  val showUrlHandler: (String) -> Unit
  val playVideoHandler: (String) -> Unit
  override val inlineView: () -> ViewGroup
  val supportedFeature: Array<SupportedNativeFeature>
}
