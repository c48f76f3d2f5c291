/*
 * Contract for the controls drawn over a VAST player. The player pushes progress, texts and state
 * flags into it. It reports user actions back through the action listener set on it.
 */
package ru.valvoro.ctc_android_adsdk.adSettings

import android.view.View

interface VastViewOverlay {
  fun getView(): View

  fun updateCounter(current: Double, total: Double)
  fun isPlaying(isPlaying: Boolean)
  fun isLoading(isLoading: Boolean)
  fun isInteractive(isInteractive: Boolean)
  fun canSkip(canSkip: Boolean)
  fun canGoto(canGoto: Boolean)
  fun canClose(canClose: Boolean)
  fun adLinkText(linkText: String?)
  fun adTitleText(titleText: String?)
  fun setActionListener(listener: VastViewOverlayListener?)
}
