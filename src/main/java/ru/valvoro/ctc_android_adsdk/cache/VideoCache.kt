/*
 * Holds one process-wide ExoPlayer SimpleCache in the app cache directory. It is created on the
 * first request and then shared by all callers.
 */
package ru.valvoro.ctc_android_adsdk.cache

import android.content.Context

import com.google.android.exoplayer2.database.ExoDatabaseProvider
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor
import com.google.android.exoplayer2.upstream.cache.SimpleCache

object VideoCache {

    /**
     * 1024 * 1024 * 10 = 10,485,760 bytes; beyond this, the least recently used data is evicted.
     */
    private const val exoPlayerCacheSize = (1024 * 1024 * 10L)
    private var simpleCache: SimpleCache? = null

    fun getCache(context: Context): SimpleCache {

        if (simpleCache == null) {
            val dbProvider = ExoDatabaseProvider(context)
            val leastRecentlyUsedCacheEvictor =
                LeastRecentlyUsedCacheEvictor(exoPlayerCacheSize)
            simpleCache = SimpleCache(
                context.cacheDir,
                leastRecentlyUsedCacheEvictor, dbProvider
            )
        }
        return simpleCache!!
    }
}
