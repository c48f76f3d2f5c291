/*
 * AdViewerMiddleware drives it in a fixed order: prepare on the main thread, then play, then
 * release.
 */
package ru.valvoro.interfaces

import ru.valvoro.core.MulticastDelegate
import ru.valvoro.ctc_android_adsdk.adSettings.AdSettings
import ru.valvoro.ctc_android_adsdk.view.AdViewListener
import ru.valvoro.interfaces.adstate.AdMeta

/**
 * An ad shown in a view: prepared with its data and settings, played until it ends, then released.
 * Listeners added to multicast hear its events.
 */
interface AdView {
    val multicast: MulticastDelegate<AdViewListener>

    fun prepare(data: Any?, adSettings: AdSettings)

    /**
     * Does no caching by default.
     */
    fun beginCaching() {}

    /**
     * A single view lists only itself; a view made of several can override this to list them all.
     */
    suspend fun getAllViews(): List<AdView> = listOf(this)

    /**
     * Returns when the ad has ended.
     */
    suspend fun play()

    suspend fun getMeta(): AdMeta

    fun release()
}
