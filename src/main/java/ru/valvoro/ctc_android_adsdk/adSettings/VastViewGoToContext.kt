/*
 * Tells an overlay listener where a go-to action came from: the label or the fullscreen control.
 */
package ru.valvoro.ctc_android_adsdk.adSettings

enum class VastViewGoToContext {
  Label,
  Fullscreen
}
