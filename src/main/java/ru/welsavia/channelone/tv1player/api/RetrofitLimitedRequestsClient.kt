/*
 * Lazily builds one shared Retrofit instance with Gson conversion over an OkHttp client that caps
 * concurrent calls at five.
 */
package ru.welsavia.channelone.tv1player.api

import okhttp3.Dispatcher
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitLimitedRequestsClient {
    private const val STAB_URL = "https://example.com/"
    private const val MAX_REQUESTS = 5

    val client: Retrofit by lazy {
        val dispatcher = Dispatcher()
        // Asynchronous calls beyond this count wait in the dispatcher queue; synchronous execute()
        // calls are not limited by it.
        dispatcher.maxRequests = MAX_REQUESTS

        val okHttpClient = OkHttpClient.Builder()
            .dispatcher(dispatcher)
            .build()

        Retrofit.Builder()
            .client(okHttpClient)
            .baseUrl(STAB_URL)
            .addConverterFactory(GsonConverterFactory.create()).build()
    }
}
