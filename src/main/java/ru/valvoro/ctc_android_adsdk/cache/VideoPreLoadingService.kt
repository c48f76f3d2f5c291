/*
 * Downloads a video into the shared VideoCache ahead of playback. Reads go through a
 * CacheDataSource, which fetches misses with a default upstream source whose user agent is built
 * from the app name. preCacheVideo wraps the URL in a DataSpec and runs a CacheWriter that logs
 * progress. CacheWriter.cache() blocks the calling thread until the data is written or cancelled.
 * dispose cancels the most recent writer.
 */
package ru.valvoro.ctc_android_adsdk.cache

import android.content.Context
import android.net.Uri
import android.util.Log

import com.google.android.exoplayer2.upstream.DataSpec
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.upstream.cache.CacheDataSource
import com.google.android.exoplayer2.upstream.cache.CacheWriter
import com.google.android.exoplayer2.util.Util

import ru.valvoro.ctc_android_adsdk.R

class VideoPreLoadingService(var context: Context) {

    val bandwidthMeter = DefaultBandwidthMeter.Builder(context).build()
    val defaultDataSourceFactory: DefaultDataSourceFactory = DefaultDataSourceFactory(
        context,
        Util.getUserAgent(context, context.getString(R.string.app_name)),
        bandwidthMeter
    )

    private var cacheDataSource: CacheDataSource =
        CacheDataSource.Factory().setCache(VideoCache.getCache(context))
            .setUpstreamDataSourceFactory(defaultDataSourceFactory)
            .createDataSource()

    var cacheWriter: CacheWriter? = null

    fun preCacheVideo(videoUrl: String) {
        // A blank URL caches nothing.
        if (videoUrl.isBlank()) {
            return
        }

        val videoUri = Uri.parse(videoUrl)
        val dataSpec = DataSpec(videoUri)
        // The progress is a percentage of the requested length; for example, 5,000,000 of
        // 10,000,000 bytes logs 50.0.
        cacheVideo(dataSpec) { requestLength, bytesCached, _ ->
            val downloadPercentage = (bytesCached * 100.0 / requestLength)
            Log.i("VideoPreLoadingService", "downloadPercentage ${downloadPercentage} videoUri: $videoUri")
        }
    }

    private fun cacheVideo(dataSpec: DataSpec, progressListener: CacheWriter.ProgressListener) {
        try {
            // Each call replaces the stored writer, so dispose reaches only the latest one.
            cacheWriter =
                CacheWriter(cacheDataSource, dataSpec, null, progressListener)
            cacheWriter?.let { cacheWriter ->
                cacheWriter.cache()
            }
        } catch (e: Throwable) {
            // Errors, including those from cancellation, are printed and not rethrown.
            e.printStackTrace()
        }
    }

    fun dispose() {
        // Does nothing if caching was never started.
        cacheWriter?.let {
            it.cancel()
        }
    }
}
