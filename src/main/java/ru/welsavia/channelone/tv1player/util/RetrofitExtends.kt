/*
 * Turns a Retrofit Call into a suspend function by enqueueing it and resuming the coroutine from
 * the callback. Both adapters map a non-2xx response to HttpRequestException carrying the status
 * code. They map a timeout to TIMEOUT_GATEWAY, map an unknown host to HOST_NOT_FOUND, and rethrow
 * any other failure unchanged. await also unwraps the body and fails when it is null, while
 * awaitResponse returns the whole successful Response.
 */
package ru.welsavia.channelone.tv1player.util

import java.net.SocketTimeoutException
import java.net.UnknownHostException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * HTTP status codes are reused for network failures, so callers can handle them in the same way as
 * server errors.
 */
const val HOST_NOT_FOUND = 404
const val TIMEOUT_GATEWAY = 504

suspend fun <T> Call<T>.await(): T {
    return suspendCoroutine { continuation ->
        enqueue(object : Callback<T> {
            override fun onResponse(call: Call<T>, response: Response<T>) {
                if (!response.isSuccessful) {
                    // The error body is not read here, and only the status code reaches the
                    // caller.
                    continuation.resumeWithException(HttpRequestException(response.code()))
                    return
                }

                val body = response.body()
                if (body != null) {
                    continuation.resume(body)
                } else {
                    // Retrofit gives a null body for responses such as 204 No Content, so await
                    // fails with "Empty data" for them.
                    continuation.resumeWithException(Exception("Empty data"))
                }
            }

            override fun onFailure(call: Call<T>, t: Throwable) {
                if (t is SocketTimeoutException) {
                    continuation.resumeWithException(HttpRequestException(TIMEOUT_GATEWAY))
                    return
                }
                if (t is UnknownHostException) {
                    continuation.resumeWithException(HttpRequestException(HOST_NOT_FOUND))
                    return
                }

                // Any other failure, such as a connection reset or a parse error, reaches the
                // caller unchanged.
                continuation.resumeWithException(t)
            }
        })
    }
}

suspend fun <T> Call<T>.awaitResponse(): Response<T> {
    return suspendCoroutine { continuation ->
        enqueue(object : Callback<T> {
            override fun onResponse(call: Call<T>, response: Response<T>) {
                if (!response.isSuccessful) {
                    continuation.resumeWithException(HttpRequestException(response.code()))
                    return
                }
                // The body may still be null here, so callers of awaitResponse must check it
                // themselves.
                continuation.resume(response)
            }

            override fun onFailure(call: Call<T>, t: Throwable) {
                if (t is SocketTimeoutException) {
                    continuation.resumeWithException(HttpRequestException(TIMEOUT_GATEWAY))
                    return
                }
                if (t is UnknownHostException) {
                    continuation.resumeWithException(HttpRequestException(HOST_NOT_FOUND))
                    return
                }

                continuation.resumeWithException(t)
            }
        })
    }

}
