/*
 * Maps its constructor arguments onto the VAST and MRAID settings interfaces and fills in defaults
 * where a value is null. placementType, adState and forceFullScreen are vars, so every holder of
 * this object shares them and can change them.
 */
package ru.valvoro.ctc_android_adsdk.adSettings

import android.content.Context
import android.view.ViewGroup

import ru.valvoro.ctc_android_adsdk.mraid.mraidProperties.MraidState
import ru.valvoro.ctc_android_adsdk.mraid.mraidProperties.PlacementType
import ru.valvoro.ctc_android_adsdk.mraid.mraidProperties.SupportedNativeFeature
import ru.valvoro.models.FileType

/**
 * Settings for every kind of ad in one object. A player gives the linear ad's container and
 * listeners, the non-linear service gives the non-linear ones; where the linear one is not given,
 * the non-linear one serves.
 */
class ComplexSettings(
  inlineView: (() -> ViewGroup)? = null,
  val context: () -> Context,
  val nonLinearContainer: (() -> ViewGroup)? = null,
  override val adLoadingOverlayProducer: (() -> AdLoadingOverlay)? = null,
  playVideoHandler: ((String) -> Unit)? = null,
  supportedFeature: Array<SupportedNativeFeature>? = null,
  override var forceFullScreen: Boolean = false,
  placementType: PlacementType? = null,
  val onURLClick: (String) -> Unit,
  fileTypes: Array<FileType>? = null,
  val nonLinearVastProcessingListener: VastProcessingListener? = null,
  vastProcessingListener: VastProcessingListener? = null,
  vastTrackingListener: VastViewOverlayTrackingListener? = null,
  val nonLinearVastViewProcessingListener: VastViewOverlayTrackingListener? = null,
  override val forceHttps: Boolean = false,
  override val isTvPlayer: Boolean = false,
  override val isAdSkippable: Boolean = true,
  adConfirmation: (((Boolean) -> Unit) -> Unit)? = null,
  override val vastViewOverlayProducer: (() -> VastViewOverlay)? = null,
  val otherParams: Map<String, String>? = null,
  override val userAgent: String = "",
) : VastSettings, MraidSettings {
  /**
   * If neither inlineView nor nonLinearContainer is given, the !! throws while the object is being
   * built.
   */
  override val inlineView: () -> ViewGroup = inlineView ?: nonLinearContainer!!
  override val activityContext: () -> Context = context
  override val showUrlHandler: (String) -> Unit = onURLClick
  /**
   * Without its own handler, video links are opened the same way as any URL click.
   */
  override val playVideoHandler: (String) -> Unit = playVideoHandler ?: onURLClick
  /**
   * A null feature array becomes empty, and null fileTypes below become video only.
   */
  override val supportedFeature: Array<SupportedNativeFeature> = supportedFeature ?: emptyArray()
  override var placementType: PlacementType = placementType ?: PlacementType.inline
  /**
   * Every instance starts in the loading state.
   */
  override var adState: MraidState = MraidState.loading
  override val fileTypes: Array<FileType> = fileTypes ?: arrayOf(FileType.VIDEO)
  /**
   * Each listener falls back to its non-linear counterpart, and if both are null the result stays
   * null.
   */
  override val vastProcessingListener: VastProcessingListener? = vastProcessingListener ?: nonLinearVastProcessingListener
  override val vastTrackingListener: VastViewOverlayTrackingListener? = vastTrackingListener ?: nonLinearVastViewProcessingListener
  /**
   * The mustache values are otherParams exactly as given, null included.
   */
  override val valuesForMustaches: Map<String, String>? = otherParams
  override val adShowConfirmation: (((Boolean) -> Unit) -> Unit)? = adConfirmation
}
