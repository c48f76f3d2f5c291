/*
 * Describes an overlay view shown while an ad loads, with hooks to start and stop its animation.
 */
package ru.valvoro.ctc_android_adsdk.adSettings

import android.view.View

interface AdLoadingOverlay {
  val view: View
  fun startLoadingAnimation();
  fun endLoadingAnimation();
}
