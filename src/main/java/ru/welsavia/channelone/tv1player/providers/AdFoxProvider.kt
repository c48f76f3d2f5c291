/*
 * Fetches an identifier once from a configured URL and caches it in private shared preferences,
 * where getLpdid reads it back without any network call. updateLpdid checks the cache first. It
 * then rewrites the URL through buildLpdidRequestUrl on the IO dispatcher, requests it through a
 * Retrofit interface built from the caller's client, and stores the response's value. Until a
 * non-null value has been stored, each call to updateLpdid makes a new request.
 */
package ru.welsavia.channelone.tv1player.providers

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.http.GET
import retrofit2.http.Url
import ru.welsavia.channelone.tv1player.api.entries.Lpdid
import ru.welsavia.channelone.tv1player.tracker.internal.model.TrackingUtils
import ru.welsavia.channelone.tv1player.util.Loggi
import ru.welsavia.channelone.tv1player.util.await

object AdFoxProvider {
    private const val PREFS_NAME = "adfox_prefs"
    private const val PREFS_KEY_LPDID = "lpdid"
    private const val RAND_PLACEHOLDER = "{{rand}}"

    suspend fun updateLpdid(context: Context, adfoxGetIdUrl: String?, httpClient: Retrofit) {
        val lpdid = getLpdidFromStorage(context)
        // A cached value is never refreshed, so the request runs only while nothing is stored.
        if (lpdid != null) return
        withContext(Dispatchers.IO) {
            if (adfoxGetIdUrl.isNullOrEmpty()) {
                return@withContext
            }
            val api = httpClient.create(AdApi::class.java)

            @Suppress("SwallowedException")
            try {
                // A null call, null response or null value leaves storage untouched, and any
                // exception is logged and swallowed, so callers never see a failure.
                api.getLpdid(buildLpdidRequestUrl(adfoxGetIdUrl))?.await()?.value
                    ?.let {
                        putLpdidToStorage(context, it)
                    }
            } catch (e: Exception) {
                Loggi.e("ADFOX_PROVIDER", e)
            }
        }
    }

    fun getLpdid(context: Context): String? {
        return getLpdidFromStorage(context)
    }

    private fun putLpdidToStorage(context: Context, lpdid: String) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .edit()
            .putString(PREFS_KEY_LPDID, lpdid)
            .apply()
    }

    private fun getLpdidFromStorage(context: Context): String? {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .getString(PREFS_KEY_LPDID, null)
    }

    private fun buildLpdidRequestUrl(adfoxGetIdUrl: String): String {
        // The captured separator is kept, so "?a=1&t=xml" becomes "?a=1&t=json". Every {{rand}},
        // in any letter case, gets the same single random value from TrackingUtils.
        return adfoxGetIdUrl.replace(Regex("([?|&])t=xml"), "$1t=json")
            .replace(
                RAND_PLACEHOLDER,
                TrackingUtils.getRandomU32Int().toString(),
                ignoreCase = true
            )
    }

    private interface AdApi {
        @GET
        fun getLpdid(@Url url: String): Call<Lpdid>
    }
}
