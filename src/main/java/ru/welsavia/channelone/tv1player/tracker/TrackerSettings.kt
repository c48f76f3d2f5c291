/*
 * Hands out a per-installation user id: a random UUID created on first request and kept in private
 * shared preferences, or null while ValvoroSDK has no instance.
 */
package ru.welsavia.channelone.tv1player.tracker

import android.content.Context
import java.util.UUID
import ru.welsavia.channelone.tv1player.ValvoroSDK

object TrackerSettings {

    private const val SHARED_PREFEFENCES_NAME = "tracker_sp_name"
    private const val KEY_USER_ID = "ts_key_user_id"

    fun getUserId(): String? {
        return ValvoroSDK.getInstance()?.let {
            val prefs = getSharedPreferences(it)
            // apply writes to disk later but updates the in-memory preferences at once, so the
            // read below already sees the new id.
            if (!prefs.contains(KEY_USER_ID)) {
                prefs.edit().putString(KEY_USER_ID, UUID.randomUUID().toString()).apply()
            }
            prefs.getString(KEY_USER_ID, "")
        }
    }

    private fun getSharedPreferences(context: Context) =
        context.getSharedPreferences(SHARED_PREFEFENCES_NAME, Context.MODE_PRIVATE)
}
