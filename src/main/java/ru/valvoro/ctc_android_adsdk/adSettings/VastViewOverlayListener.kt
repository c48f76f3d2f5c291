/*
 * Callbacks an overlay fires when the user plays, closes, skips or triggers a go-to action.
 */
package ru.valvoro.ctc_android_adsdk.adSettings

interface VastViewOverlayListener {
  fun onPlay()
  fun onClose()
  fun onGoto(context: VastViewGoToContext)
  fun onSkip()
}
