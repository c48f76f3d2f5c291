/*
 * Receives VPAID ad events forwarded from the page's ad script: loading, playback and quartile
 * progress, user actions, and changes to volume, duration and expansion. Click-through carries its
 * URL, id and a player-handles flag, and error carries nothing.
 */
package ru.valvoro.ctc_android_adsdk.view

interface VPaidEventListener {
    fun onAdStarted()
    fun onAdVideoFirstQuartile()
    fun onAdVideoMidPoint()
    fun onAdVideoThirdQuartile()
    fun onAdVideoComplete()
    fun onAdUserAcceptInvitation()
    fun onAdUserMinimize()
    fun onAdDurationChange()
    fun onAdExpandedChange()
    fun onAdLoaded()
    fun onAdSkipped()
    fun onAdClickThru(url: String?, id: String?, playerHandles: Boolean)
    fun onAdPaused()
    fun onAdError()
    fun onAdPlaying()
    fun onAdUserClose()
    fun onAdStopped()
    fun onAdImpression()
    fun onAdVolumeChange()
}
