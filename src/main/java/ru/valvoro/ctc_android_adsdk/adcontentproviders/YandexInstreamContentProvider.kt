/*
 * Exposes a Yandex instream ad through the AdContentProvider interface. A YandexInstreamView is
 * built on first use and serves as the ad view. getMeta reads metadata from that view on the main
 * dispatcher. getData loads an instream ad and turns it into an inroll break queue. Both return
 * Deferred values started in GlobalScope, so callers await them. A failure in loading or queue
 * building yields DataWrapper(null) instead of an exception.
 */
package ru.valvoro.ctc_android_adsdk.adcontentproviders

import android.content.Context

import com.yandex.mobile.ads.instream.InstreamAd
import com.yandex.mobile.ads.instream.InstreamAdBreakQueue
import com.yandex.mobile.ads.instream.InstreamAdLoader
import com.yandex.mobile.ads.instream.InstreamAdRequestConfiguration
import com.yandex.mobile.ads.instream.inroll.Inroll
import com.yandex.mobile.ads.instream.inroll.InrollQueueProvider

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async

import ru.valvoro.ctc_android_adsdk.view.YandexInstreamView
import ru.valvoro.extensions.loadAd
import ru.valvoro.interfaces.AdContentProvider
import ru.valvoro.interfaces.adstate.AdMeta

class YandexInstreamContentProvider(val pageId: String, val categoryId: String?, val params: Map<String,String>, val context: Context) : AdContentProvider<YandexInstreamView>{

    companion object{
        /**
         * Returns null instead of propagating any Exception thrown while constructing the
         * provider.
         */
        fun create(pageId: String, categoryId: String?, params: Map<String, String>, context: Context) : YandexInstreamContentProvider?{
            return try {
                YandexInstreamContentProvider(pageId, categoryId, params, context)
            }catch (e:Exception){
                null
            }
        }
    }

    /**
     * Created on the first adView() call and reused afterwards, so every caller gets the same view
     * instance.
     */
    private val view by lazy{ YandexInstreamView(context) }

    override fun adView(): YandexInstreamView = view

    /**
     * data is null when no ad was returned or the load threw.
     */
    data class DataWrapper(val data: InstreamAdBreakQueue<Inroll>?)

    override suspend fun getMeta(): Deferred<AdMeta> {
        /**
         * The view is queried on the main dispatcher.
         */
        return GlobalScope.async(Dispatchers.Main) {
            adView().getMeta()
        }
    }

    override suspend fun getData(): Deferred<DataWrapper> {
        // No dispatcher is given, so the load runs on Dispatchers.Default.
        return GlobalScope.async {
            val instreamAdLoader = InstreamAdLoader(context)
            // The builder runs outside the try, so an exception here fails the Deferred rather
            // than producing DataWrapper(null).
            val configuration = InstreamAdRequestConfiguration.Builder(pageId)
                .setParameters(params)
                .apply{if(categoryId != null) setCategoryId(categoryId)}
                .build()
            try {
                // A null ad is treated as no ad, not as an error.
                val instreamAd: InstreamAd? = instreamAdLoader.loadAd(context, configuration)
                if (instreamAd == null) {
                    DataWrapper(null)
                } else {
                    // Inroll breaks are taken from the loaded ad via InrollQueueProvider.
                    val inrollQueueProvider = InrollQueueProvider(context, instreamAd)
                    val instreamAdBreakQueue = inrollQueueProvider.queue
                    DataWrapper(instreamAdBreakQueue)
                }
            } catch (exception : Exception) {
                exception.printStackTrace()
                DataWrapper(null)
            }
        }
    }
}
