/*
 * Extends the shared ad settings for VAST ads. The overlay producers and both listeners are
 * nullable, so code must handle their absence. The URL handler and the inline container provider
 * are always required.
 */
package ru.valvoro.ctc_android_adsdk.adSettings

import android.view.ViewGroup

import ru.valvoro.models.FileType

interface VastSettings : AdSettings {
  val adLoadingOverlayProducer: (() -> AdLoadingOverlay)?
  val vastViewOverlayProducer: (() -> VastViewOverlay)?
  val vastTrackingListener: VastViewOverlayTrackingListener?
  val vastProcessingListener: VastProcessingListener?
  val showUrlHandler: (String) -> Unit
  val fileTypes: Array<FileType>
  override val inlineView: () -> ViewGroup
}
