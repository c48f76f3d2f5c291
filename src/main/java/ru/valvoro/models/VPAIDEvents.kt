/*
 * Keeps each event name as a compile-time constant, so the code that subscribes and the code that
 * compares use one spelling.
 */
package ru.valvoro.models

/**
 * VPAID event names, as the ad's subscribe call takes them.
 */
object VPAIDEvents {
    const val AD_LOADED = "AdLoaded"
    const val AD_STARTED = "AdStarted"
    const val AD_STOPPED = "AdStopped"
    const val AD_SKIPPED = "AdSkipped"
    const val AD_PAUSED = "AdPaused"
    const val AD_PLAYING = "AdPlaying"
    const val AD_USER_CLOSE = "AdUserClose"
    const val AD_VIDEO_FIRST_QUARTILE = "AdVideoFirstQuartile"
    const val AD_VIDEO_MID_POINT = "AdVideoMidPoint"
    const val AD_VIDEO_THIRD_QUARTILE = "AdVideoThirdQuartile"
    const val AD_VIDEO_COMPLETE = "AdVideoComplete"
    const val AD_USER_ACCEPT_INVITATION = "AdUserAcceptInvitation"
    const val AD_USER_MINIMIZE = "AdUserMinimize"
    /**
     * The constant's name and its value differ in wording, and the value is what gets passed.
     */
    const val AD_EXPAND_CHANGE = "AdExpandedChange"
    const val AD_DURATION_CHANGE = "AdDurationChange"
    const val AD_IMPRESSION = "AdImpression"
    const val AD_VOLUME_CHANGE = "AdVolumeChange"
}
