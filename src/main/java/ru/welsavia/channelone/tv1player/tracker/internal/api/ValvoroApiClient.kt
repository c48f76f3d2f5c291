/*
 * Declares a Retrofit GET to a URL supplied whole at call time, with a caller-chosen User-Agent
 * header and an unparsed response body.
 */
package ru.welsavia.channelone.tv1player.tracker.internal.api

import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Url

internal interface ValvoroApiClient {
    @GET
    fun trackRequest(
        @Header("User-Agent") userAgent: String,
        @Url url: String
    ): Call<ResponseBody>
}
