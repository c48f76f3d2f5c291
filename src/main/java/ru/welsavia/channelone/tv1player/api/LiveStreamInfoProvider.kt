/*
 * Runs the stages one after another in a single coroutine on the main dispatcher, so every
 * listener call arrives on the main thread. Each stage walks the list that urls builds and stops
 * at the first success. Proxy, session and ads failures are reported as secondary errors and the
 * request goes on; only the stream list stage and the mapper can end it through onError.
 * cancelActiveCall cancels the shared job for good.
 */
package ru.welsavia.channelone.tv1player.api

import com.google.gson.JsonParseException
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import retrofit2.Retrofit
import ru.welsavia.channelone.tv1player.api.entries.AdvertStream
import ru.welsavia.channelone.tv1player.api.entries.LiveStreamList
import ru.welsavia.channelone.tv1player.api.entries.LiveStreamSession
import ru.welsavia.channelone.tv1player.api.model.LiveStreamApiDataSource
import ru.welsavia.channelone.tv1player.exceptions.EmptyUrlsQueueException
import ru.welsavia.channelone.tv1player.exceptions.StreamFormatInfoException
import ru.welsavia.channelone.tv1player.player.model.ErrorId
import ru.welsavia.channelone.tv1player.player.model.LiveStreamInfo
import ru.welsavia.channelone.tv1player.player.model.mapper.LiveInfoStreamMapper
import ru.welsavia.channelone.tv1player.tracker.internal.model.ApiMustacheResolver
import ru.welsavia.channelone.tv1player.util.HttpRequestException
import ru.welsavia.channelone.tv1player.util.Loggi
import ru.welsavia.channelone.tv1player.util.StringUtils
import ru.welsavia.channelone.tv1player.util.await

/**
 * Gathers a live stream's info from the stream API of the chosen orbit: the proxy check (whoami),
 * the session token, the stream list and the ads config, each tried on its URLs in order, then
 * maps them into LiveStreamInfo. A blocked user ends with PTB; a stream list that cannot be had
 * ends with API1NW, API1DE or API1EM. Session and ads are optional.
 */
internal class LiveStreamInfoProvider(
    private val retrofit: Retrofit,
    private val liveStreamApiDataSource: LiveStreamApiDataSource,
    private val apiMustacheResolver: ApiMustacheResolver?
) : CoroutineScope {

    /**
     * A request that runs to its end calls onComplete or onError once. The secondary callbacks may
     * come any number of times before that.
     */
    interface LiveStreamPlaylistListener {
        fun onComplete(liveStreamInfo: LiveStreamInfo?)
        fun onSecondaryApiRequestHttpErrorCode(httpErrorCode: Int, apiUrl: String?, e: Throwable?)
        fun onSecondaryApiParseResponseError(apiUrl: String?, e: Throwable?)
        fun onAdsConfigFetchError(url: String?)
        fun onError(errorType: ErrorId)
    }

    /**
     * Shared by every request. As a SupervisorJob, it keeps one failed request from cancelling the
     * others.
     */
    private val job = SupervisorJob()
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job

    private val liveStreamApi = retrofit.create(LiveStreamApi::class.java)

    /**
     * Cancels the job itself, not a single request. Every running request stops, and coroutines
     * launched by later requestLiveStreamInfo calls never run their body.
     */
    fun cancelActiveCall() {
        cancel()
    }

    fun requestLiveStreamInfo(listener: LiveStreamPlaylistListener) {
        launch {
            // A blocked user stops the request before any other call is made.
            if (isUserBlocked(listener)) {
                listener.onError(ErrorId.PTB)
                return@launch
            }
            // May be null, and the mapper gets whatever was fetched.
            val session = requestSession(listener)
            val liveStreamList: LiveStreamList = try {
                requestStreamList()
            } catch (e: CancellationException) {
                throw e
            } catch (e: JsonParseException) {
                Loggi.e("LIVE_STREAM_LIST parse error", e)
                listener.onError(ErrorId.API1DE)
                return@launch
            } catch (e: EmptyUrlsQueueException) {
                listener.onError(ErrorId.API1EM)
                return@launch
            } catch (e: Exception) {
                Loggi.e("LIVE_STREAM_LIST error", e)
                listener.onError(ErrorId.API1NW)
                return@launch
            }
            // Null when no ad URL answered, and the stream still completes.
            val advertStream = requestAds(listener)
            try {
                // The mapper's StreamFormatInfoException carries its own error id, which is passed
                // on unchanged.
                listener.onComplete(
                    LiveInfoStreamMapper.map(session, liveStreamList, advertStream, apiMustacheResolver)
                )
            } catch (e: StreamFormatInfoException) {
                listener.onError(e.errorId)
            } catch (e: EmptyUrlsQueueException) {
                listener.onError(ErrorId.API1EM)
            }
        }
    }

    /**
     * Example: first "a" with others ["b", null, "", "a"] gives "a", "b", each with its mustaches
     * then replaced. Duplicates are dropped before the replacement.
     */
    private fun urls(first: String?, others: List<String?>?): List<String> =
        (listOf(first) + others.orEmpty()).filterNotNull().filter { it.isNotEmpty() }.distinct()
            .map { StringUtils.replaceMustachesInUrl(it, apiMustacheResolver) }

    private suspend fun isUserBlocked(listener: LiveStreamPlaylistListener): Boolean {
        val proxyTypeApi = retrofit.create(ProxyTypeApi::class.java)
        // This stage has no primary URL, only the list.
        for (url in urls(null, liveStreamApiDataSource.proxyTypeUrls)) {
            try {
                // The first URL that answers decides, and a null result or a null blockUser counts
                // as not blocked.
                val blockUser = proxyTypeApi.getProxyType(url).await().proxyTypeResult?.blockUser
                return blockUser == true
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                reportSecondaryError(listener, url, e)
            }
        }
        // If every URL fails or none is given, the user also counts as not blocked.
        return false
    }

    private suspend fun requestSession(listener: LiveStreamPlaylistListener): LiveStreamSession? {
        for (url in urls(liveStreamApiDataSource.apiHlsUrl, liveStreamApiDataSource.apiHlsUrls)) {
            try {
                return liveStreamApi.getLiveStreamSession(url).await()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                reportSecondaryError(listener, url, e)
            }
        }
        return null
    }

    private suspend fun requestStreamList(): LiveStreamList {
        val urls = urls(liveStreamApiDataSource.apiUrl, liveStreamApiDataSource.apiUrls)
        if (urls.isEmpty()) throw EmptyUrlsQueueException("No stream list url")
        var lastError: Exception? = null
        for (url in urls) {
            try {
                val list = liveStreamApi.getStreamList(url).await()
                // A list that parses but fails isValid moves on to the next URL, as an error does.
                if (list.isValid()) return list
                lastError = EmptyUrlsQueueException("Stream list is empty: $url")
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Loggi.w("LIVE_STREAM_LIST $url", e)
                // Only the last URL's error decides the code. For example, an invalid list from
                // URL one and a network failure from URL two end in API1NW.
                lastError = e
            }
        }
        // lastError is non-null here, since the list is not empty and each round either returns or
        // sets it.
        throw lastError!!
    }

    private suspend fun requestAds(listener: LiveStreamPlaylistListener): AdvertStream? {
        for (url in urls(liveStreamApiDataSource.apiAdUrl, liveStreamApiDataSource.apiAdUrls)) {
            try {
                return liveStreamApi.getAdvertisingForLiveSteaming(url).await()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                // Each failing ad URL gets both callbacks, so two bad URLs give two
                // onAdsConfigFetchError calls.
                reportSecondaryError(listener, url, e)
                listener.onAdsConfigFetchError(url)
            }
        }
        return null
    }

    private fun reportSecondaryError(listener: LiveStreamPlaylistListener, url: String, e: Exception) {
        // Only HTTP status and parse failures are reported; any other failure moves on to the next
        // URL without a callback.
        if (e is HttpRequestException) {
            listener.onSecondaryApiRequestHttpErrorCode(e.code, url, e)
        } else if (e is JsonParseException) {
            listener.onSecondaryApiParseResponseError(url, e)
        }
    }
}
