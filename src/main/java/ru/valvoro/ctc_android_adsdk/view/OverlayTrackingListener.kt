/*
 * Tracking hooks for overlay actions; the overlay calls trackGoTo on a fullscreen click.
 */
package ru.valvoro.ctc_android_adsdk.view

interface OverlayTrackingListener {
    fun trackOnSkip()
    fun trackOnClose()
    fun trackGoTo()
    fun trackOnPlay()
}
