/*
 * Performs HTTP GET requests through HttpURLConnection, optionally rewriting the URL with
 * toHttpsScheme first. getData suspends on the caller's coroutine, reads the whole response body
 * as UTF-8 text and disconnects in a finally block, so the connection is released even when
 * reading throws. touch is fire-and-forget: it launches in GlobalScope, so the caller gets nothing
 * back.
 */
package ru.valvoro.ctc_android_adsdk.network

import android.net.Uri
import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

internal object NetworkManagerImpl {
    suspend fun getData(urlStr: String, forceHttps: Boolean): String {
        val connection = URL(if (forceHttps) urlStr.toHttpsScheme() else urlStr).openConnection() as HttpURLConnection
        return try {
            connection.inputStream.bufferedReader().readText()
        } finally {
            connection.disconnect()
        }
    }
    
    fun touch(uri: Uri, forceHttps: Boolean) {
        // An empty Uri returns immediately, so no coroutine is launched and no request is made.
        if (Uri.EMPTY == uri) return
        GlobalScope.launch {
            try {
                val urlConnection = URL(
                    if (forceHttps) uri.toString()
                        .toHttpsScheme() else uri.toString()
                )
                    .openConnection() as HttpURLConnection
                urlConnection.connect()
                val inputStream = urlConnection.inputStream
                val reader = BufferedReader(InputStreamReader(inputStream))
                // Reads every line to the end of the stream and throws the text away.
                while (reader.readLine() != null) {
                }
                reader.close()
                inputStream.close()
                urlConnection.disconnect()
            } catch (e: Exception) {
                // Failures of the fire-and-forget request are ignored
            }
        }
    }
}
