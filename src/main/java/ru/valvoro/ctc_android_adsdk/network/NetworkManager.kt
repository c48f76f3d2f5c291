/*
 * Performs HTTP GET requests through one shared OkHttp client, whose host lookups each run on a
 * separate thread capped at ten seconds. getData returns the response body as a Deferred string,
 * while touch fires a request and discards the reply, logging any failure. Both can rewrite the
 * URL to https and send the caller's user agent.
 */
package ru.valvoro.ctc_android_adsdk.network

import android.net.Uri
import android.util.Log
import java.net.InetAddress
import java.net.UnknownHostException
import java.util.concurrent.Callable
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import okhttp3.Dns
import okhttp3.OkHttpClient
import okhttp3.Request

object NetworkManager {

    const val USER_AGENT_HEADER = "User-Agent"

    private val DNS = object: Dns {
        override fun lookup(hostname: String): List<InetAddress> {
            // A fresh executor is made for each lookup; the finally block shuts it down on
            // success, failure or timeout.
            val executor = Executors.newSingleThreadExecutor()
            val dnsTask = Callable { InetAddress.getAllByName(hostname).toList() }

            val dnsListOfInternetAddress = executor.submit(dnsTask).run {
                try {
                    return@run this.get(10000L, TimeUnit.MILLISECONDS)
                } catch (ex: UnknownHostException) {
                    return@run null
                } catch (ex: TimeoutException) {
                    // After the ten-second wait the task is cancelled with interruption; this
                    // branch yields null, so the lookup returns an empty list.
                    return@run  this.takeIf { !it.isCancelled || !it.isDone }?.cancel(true)?.let { null }
                } catch (ex: Exception) {
                    return@run null
                } finally {
                    executor.shutdown()
                }
            }

            return dnsListOfInternetAddress ?: emptyList()
        }

    }


    private val client = OkHttpClient.Builder()
        .dns(DNS)
        .connectTimeout(5000L, TimeUnit.MILLISECONDS)
        .build()

    fun getData(urlStr: String, forceHttps: Boolean, userAgent: String): Deferred<String> {
        // Runs on the IO dispatcher; an exception thrown by execute is held in the Deferred and
        // rethrown when the caller awaits it.
        return GlobalScope.async(Dispatchers.IO) {
            val targetUrl = if (forceHttps) {
                urlStr.toHttpsScheme()
            }
            else {
                urlStr
            }

            val request = Request.Builder()
                .url(targetUrl)
                .header(USER_AGENT_HEADER, userAgent)
                .build()
            val response = client.newCall(request).execute()
            val body = response.body()

            body?.string() ?: ""
        }
    }

    fun touch(uri: Uri, forceHttps: Boolean, userAgent: String) {
        // Пустой URI не запрашиваем
        if (Uri.EMPTY == uri) {
            return
        }

        // Fire-and-forget on the default dispatcher; the response is closed unread.
        GlobalScope.launch {
            val targetUrl = if (forceHttps) uri.toString().toHttpsScheme() else uri.toString()

            try {
                val request = Request.Builder()
                    .url(targetUrl)
                    .header(USER_AGENT_HEADER, userAgent)
                    .build()
                client.newCall(request).execute().close()
            } catch (ex: Exception) {
                Log.e("REQUEST_EXCEPTION", "Request error for uri: $uri\n${ex.message}")
            }
        }
    }

    private fun String.toHttpsScheme(): String {
        return this.replaceFirst("http://", "https://")
    }
}
