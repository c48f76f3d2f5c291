/*
 * Describes a video rendition by height, width and bitrate, with a subclass marking it as high,
 * middle or low; it is serializable and compares by its numbers.
 */
package ru.welsavia.channelone.tv1player.entities

import java.io.Serializable

sealed class Quality(
    val height: Int,
    val width: Int,
    val bitrate: Int
) : Serializable {

    companion object {
        const val HIGH_QUALITY_BITRATE = 1200 * 1024     // 1200 Kb per sec

        const val LOW_QUALITY_BITRATE = 600 * 1024       // 600 Kb per sec
    }

    /**
     * Rounds up, e.g. a bitrate of 614401 gives 600.001, so 601.
     */
    val bitrateInKbs: Long
        get() = Math.ceil(bitrate / 1024.0).toLong()

    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is Quality) return false
        // The subclass is not compared, so a High and a Low with the same three numbers are equal.
        return height == other.height && width == other.width && bitrate == other.bitrate
    }

    override fun toString(): String {
        return "Quality{" +
                ", height='" + height + "'" +
                ", width='" + width + "'" +
                ", bitrate='" + bitrate + "'" +
                "}"
    }

    class High(height: Int, width: Int, bitrate: Int) : Quality(height, width, bitrate)
    class Middle(height: Int, width: Int, bitrate: Int) : Quality(height, width, bitrate)
    class Low(height: Int, width: Int, bitrate: Int) : Quality(height, width, bitrate)
}
