/*
 * Fires each tracking request asynchronously through the shared Retrofit client and only logs the
 * outcome. Any answer logs its response code, and a network failure logs the throwable. Nothing is
 * retried, and nothing goes back to the caller.
 */
package ru.welsavia.channelone.tv1player.tracker.internal

import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import ru.welsavia.channelone.tv1player.api.RetrofitSimpleClient
import ru.welsavia.channelone.tv1player.tracker.internal.api.ValvoroApiClient
import ru.welsavia.channelone.tv1player.tracker.internal.model.ValvoroTrackingHolder
import ru.welsavia.channelone.tv1player.util.Loggi

/**
 * Sends tracking pixels: a GET of the event's URL with the player's user agent.
 */
internal object ValvoroTrackingNetworkClient {

    /**
     * Created on the first trackEvent call, so the shared client is only built once tracking is
     * used.
     */
    private val api: ValvoroApiClient by lazy {
        RetrofitSimpleClient.getClient().create(ValvoroApiClient::class.java)
    }

    fun trackEvent(userAgent: String, holder: ValvoroTrackingHolder) {
        api.trackRequest(userAgent, holder.trackingUrl).enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                Loggi.d("TRACKING", "${holder.eventName} ${response.code()} ${holder.trackingUrl}")
                // Closing the body releases the connection back to OkHttp.
                response.body()?.close()
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                Loggi.w("TRACKING ${holder.eventName} failed", t)
            }
        })
    }
}
