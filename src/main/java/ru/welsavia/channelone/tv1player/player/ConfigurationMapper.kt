/*
 * Copies launch arguments from a Bundle into a PlayerConfiguration, reading each value under a
 * fixed key with a default. The three methods are independent, so callers choose which groups to
 * apply. Each one does nothing when the bundle is null, which leaves the configuration's current
 * values untouched, while a non-null bundle missing a key writes that key's default.
 */
package ru.welsavia.channelone.tv1player.player

import android.graphics.Color
import android.os.Bundle
import ru.welsavia.channelone.tv1player.R

object ConfigurationMapper {

    fun initDeviceType(arguments: Bundle?, playerConfiguration: PlayerConfiguration) {
        arguments?.let {
            // The device type is set through a call rather than an assignment, and a missing key
            // passes false.
            playerConfiguration.isTv(it.getBoolean("arg_is_tv", false))
        }
    }

    fun initPlayerControls(bundle: Bundle?, playerConfiguration: PlayerConfiguration) {
        bundle?.let {
            // A missing key falls back to the library's own live stream controls layout, so a
            // caller can swap in a custom layout by passing its resource id.
            playerConfiguration.resLiveStreamControls =
                it.getInt("arg_res_live_stream_controls", R.layout.layout_live_stream_controls)
        }
    }

    fun initOptionalPlayerBehaviour(arguments: Bundle?, playerConfiguration: PlayerConfiguration) {
        arguments?.let {
            playerConfiguration.isCloseActivityWhenNegative = it.getBoolean(
                "arg_close_activity_when_negative", true
            )
            // A missing key stores null here, overwriting any earlier timezone, and the same holds
            // for the CDN domain below.
            playerConfiguration.clientSelectedTimezone = it.getString("arg_timezone", null)
            playerConfiguration.backgroundColor =
                it.getInt("arg_background_color", Color.BLACK)
            playerConfiguration.customCdnDomain = it.getString("cdn_domain", null)
            playerConfiguration.isLogoVisible = it.getBoolean("is_logo_visible", true)
            playerConfiguration.isProgressBarVisible = it.getBoolean(
                "is_progress_bar_visible", true
            )
            playerConfiguration.isPlayAfterInit = it.getBoolean(
                "is_play_after_init", true
            )
            playerConfiguration.isPlayingInBackground = it.getBoolean(
                "is_playing_in_background", false
            )
            // A missing key gives Int.MAX_VALUE, the same default LiveStreamInfoResolver uses for
            // its initialBitrate.
            playerConfiguration.initialBitrate = it.getInt(
                "initial_bitrate", Int.MAX_VALUE
            )
            playerConfiguration.isProgramTitleVisible = it.getBoolean(
                "is_program_title_visible", true
            )
        }
    }
}
