/*
 * Fetches the ad injection schedule once per call over Retrofit and returns it, or null when there
 * is no URL, when the request fails, or when the response has no body. HTTP error codes, timeouts,
 * unknown hosts and JSON parse failures are each logged and reported to the
 * SecondaryApiErrorListener. Any other exception is only logged. The repository keeps no state
 * apart from the API, URL and listener it is built with.
 */
package ru.welsavia.channelone.tv1player.util

import com.google.gson.stream.MalformedJsonException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import retrofit2.Retrofit
import ru.welsavia.channelone.tv1player.api.AdInjectionScheduleApi
import ru.welsavia.channelone.tv1player.api.SecondaryApiErrorListener
import ru.welsavia.channelone.tv1player.api.entries.AdInjectSchedule

/**
 * The constructor is private, so instances come only from createInstance.
 */
class AdvertInjectionsRepository private constructor(
    private val adInjectionScheduleApi: AdInjectionScheduleApi,
    private val mScheduleUrl: String?,
    private val secondaryApiErrorListener: SecondaryApiErrorListener
) {

    companion object {
        fun createInstance(
            retrofit: Retrofit,
            adInjectionScheduleUrl: String?,
            secondaryApiErrorListener: SecondaryApiErrorListener
        ): AdvertInjectionsRepository {
            val adInjectionScheduleApi = retrofit.create(AdInjectionScheduleApi::class.java)

            return AdvertInjectionsRepository(
                adInjectionScheduleApi,
                adInjectionScheduleUrl,
                secondaryApiErrorListener
            )
        }
    }

    /**
     * This blocks the calling thread, because it uses Retrofit's synchronous execute(); call it
     * off the main thread.
     */
    fun schedule(): AdInjectSchedule? {
        // A null or empty URL skips the request and the listener is not called.
        if (mScheduleUrl.isNullOrEmpty()) return null

        try {
            val response = adInjectionScheduleApi.getAdInjectionSchedule(mScheduleUrl).execute()
            if (response.isSuccessful) {
                // A successful response with an empty body also returns null, and in that case the
                // listener is not told.
                return response.body()
            } else {
                Loggi.e("Response with http error code", mScheduleUrl)
                secondaryApiErrorListener.onRequestHttpErrorCode(
                    response.code(),
                    mScheduleUrl,
                    HttpRequestException(response.code())
                )
            }
        } catch (parseError: MalformedJsonException) {
            Loggi.e("Cant parse json. ${parseError.message}", parseError)
            secondaryApiErrorListener.onParseResponseError(mScheduleUrl, parseError)
        } catch (connectionError: SocketTimeoutException) {
            Loggi.e("Response with http error code", mScheduleUrl)
            // A timeout is reported as if the server had sent the TIMEOUT_GATEWAY code, so
            // listeners cannot tell it apart from a real HTTP response.
            secondaryApiErrorListener.onRequestHttpErrorCode(
                TIMEOUT_GATEWAY,
                mScheduleUrl,
                HttpRequestException(TIMEOUT_GATEWAY)
            )
        } catch (connectionError: UnknownHostException) {
            Loggi.e("Response with http error code", mScheduleUrl)
            // An unresolved host is reported under the HOST_NOT_FOUND code.
            secondaryApiErrorListener.onRequestHttpErrorCode(
                HOST_NOT_FOUND,
                mScheduleUrl,
                HttpRequestException(HOST_NOT_FOUND)
            )
        } catch (e: Exception) {
            // Any other failure is logged but never reaches the listener.
            Loggi.e("Cant get ad inject schedule", e)
        }

        return null
    }

}
