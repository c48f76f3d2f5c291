/*
 * Receives playback, buffering, elapsed time, expansion and layout size events from a VAST view.
 */
package ru.valvoro.ctc_android_adsdk.adSettings

interface VastViewOverlayTrackingListener {
  fun onPlay()
  fun onClose()
  fun onExpanded()
  fun onSkip()
  fun goTo()
  fun onBuffering(isBuffered: Boolean)
  fun onTimeUpdate(durationSec: Int)
  fun onSizeChanged(left: Double, top: Double, width: Double, height: Double)
}
