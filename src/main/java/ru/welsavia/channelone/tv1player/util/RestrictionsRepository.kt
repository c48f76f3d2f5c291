/*
 * Fetches the restrictions schedule synchronously from a list of fallback URLs, trying only the
 * current URL on each call. A successful response whose restrictionApiModels is non-null is
 * returned. A malformed body or any thrown exception moves actualIndex to the next URL and returns
 * null, so the following call tries another address. A non-2xx response is reported to the
 * listener without rotating, so the next call retries the same URL. Instances are built through
 * createInstance, which creates the Retrofit API.
 */
package ru.welsavia.channelone.tv1player.util

import com.google.gson.stream.MalformedJsonException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import retrofit2.Retrofit
import ru.welsavia.channelone.tv1player.api.RestrictionsScheduleApi
import ru.welsavia.channelone.tv1player.api.SecondaryApiErrorListener
import ru.welsavia.channelone.tv1player.api.entries.RestrictionsResult

class RestrictionsRepository private constructor(
    private val restrictionsScheduleApi: RestrictionsScheduleApi,
    private val restrictionsApiUrls: List<String>,
    private val secondaryApiErrorListener: SecondaryApiErrorListener
) {

    /**
     * Position in restrictionsApiUrls, kept across calls and wrapped back to 0 after the last URL.
     */
    private var actualIndex = 0

    fun restrictionsResult(): RestrictionsResult? {
        // With no URLs there is nothing to index, so the call returns null before touching
        // actualIndex.
        if (restrictionsApiUrls.isEmpty()) {
            return null
        }

        val url = restrictionsApiUrls[actualIndex]
        try {
            // execute blocks the calling thread until the response arrives or a network exception
            // is thrown.
            val response = restrictionsScheduleApi.getRestrictionsSchedule(url).execute()
            if (response.isSuccessful) {
                val restrictionsResult = response.body()
                if (restrictionsResult?.restrictionApiModels != null) {
                    return restrictionsResult
                } else {
                    Loggi.d("RESTRICTION response is not correct. Switch to next")
                    switchActualIndex()
                }
            } else {
                // HTTP errors pass the real status code to the listener, and actualIndex is left
                // unchanged.
                Loggi.e("Response with http error code", url)
                secondaryApiErrorListener.onRequestHttpErrorCode(
                    response.code(),
                    url,
                    HttpRequestException(response.code())
                )
            }
        } catch (e: Exception) {
            when (e) {
                is MalformedJsonException -> {
                    val message = "Cant parse json. ${e.message}"
                    Loggi.e(message, e)
                    secondaryApiErrorListener.onParseResponseError(url, e)
                }
                is SocketTimeoutException -> {
                    // A timeout is reported with TIMEOUT_GATEWAY (504), so listeners see it as an
                    // HTTP-style code.
                    Loggi.e("Response with http error code", url)
                    secondaryApiErrorListener.onRequestHttpErrorCode(
                        TIMEOUT_GATEWAY,
                        url,
                        HttpRequestException(TIMEOUT_GATEWAY)
                    )
                }
                is UnknownHostException -> {
                    // An unresolvable host is reported with HOST_NOT_FOUND (404).
                    Loggi.e("Response with http error code", url)
                    secondaryApiErrorListener.onRequestHttpErrorCode(
                        HOST_NOT_FOUND,
                        url,
                        HttpRequestException(HOST_NOT_FOUND)
                    )
                }
                else -> Loggi.e("RESTRICTIONS_API_ERROR: cant get restrictionApiModels schedule", e)
            }
            // Every exception branch, including the generic one, rotates to the next URL.
            switchActualIndex()
        }
        // null means this call produced no usable schedule.
        return null
    }

    private fun switchActualIndex() {
        // With three URLs the index goes 0, 1, 2, then back to 0. ++actualIndex both increments
        // and yields the new value that is assigned.
        actualIndex = if (actualIndex < restrictionsApiUrls.size - 1) {
            ++actualIndex
        } else {
            0
        }
    }

    companion object {

        fun createInstance(
            retrofit: Retrofit,
            restrictionsApiUrls: List<String>,
            secondaryApiErrorListener: SecondaryApiErrorListener
        ): RestrictionsRepository {
            // Retrofit generates the implementation of RestrictionsScheduleApi from the supplied
            // client.
            val scheduleApi = retrofit.create(RestrictionsScheduleApi::class.java)
            return RestrictionsRepository(
                scheduleApi,
                restrictionsApiUrls,
                secondaryApiErrorListener
            )
        }
    }
}
