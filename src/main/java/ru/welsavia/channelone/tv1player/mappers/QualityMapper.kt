/*
 * Maps an ExoPlayer Format to a Quality tier by comparing its bitrate with two thresholds, passing
 * height, width and bitrate through unchanged.
 */
package ru.welsavia.channelone.tv1player.mappers

import com.google.android.exoplayer2.Format
import ru.welsavia.channelone.tv1player.entities.Quality

fun Format.toQuality(): Quality = when {
    bitrate <= Quality.LOW_QUALITY_BITRATE -> Quality.Low(height, width, bitrate)
    // The range starts one above the low threshold because a bitrate equal to that threshold is
    // already taken by the Low branch, so the two branches never overlap.
    bitrate in (Quality.LOW_QUALITY_BITRATE + 1)..Quality.HIGH_QUALITY_BITRATE -> Quality.Middle(height, width, bitrate)
    else -> Quality.High(height, width, bitrate)
}
