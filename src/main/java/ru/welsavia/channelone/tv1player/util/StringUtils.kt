/*
 * Small string helpers: emptiness checks, a fixed live-stream error title, video type to file
 * extension, optional URL placeholder resolution, and fixed-width hex MD5 and SHA-256 digests.
 */
package ru.welsavia.channelone.tv1player.util

import java.math.BigInteger
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

import ru.welsavia.channelone.tv1player.player.model.ErrorId
import ru.welsavia.channelone.tv1player.player.model.VideoType
import ru.welsavia.channelone.tv1player.tracker.internal.model.ApiMustacheResolver

internal object StringUtils {

    fun isNullOrEmpty(data: String?): Boolean {
        return data == null || data.isEmpty()
    }

    fun createErrorTitle(errorId: ErrorId): String {
        return "Не удалось воспроизвести видео прямого вещания " + errorId.errorId
    }

    fun isNotNullOrEmpty(data: String?): Boolean {
        return !isNullOrEmpty(data)
    }

    fun convertVideoTypeToExtension(type: VideoType?): String? {
        // Both MPD variants share .mpd; a null type or any other value yields null.
        return when (type) {
            VideoType.MPDP, VideoType.MPD -> ".mpd"
            VideoType.HLS -> ".m3u8"
            else -> null
        }
    }

    fun replaceMustachesInUrl(url: String, apiMustacheResolver: ApiMustacheResolver?): String {
        // A null resolver, or a null result from it, leaves the url unchanged.
        return apiMustacheResolver?.createValidUrl(url) ?: url
    }

    @Throws(NoSuchAlgorithmException::class)
    fun String.md5(): String {
        val md = MessageDigest.getInstance("MD5")
        val digest = md.digest(this.toByteArray())
        // Signum 1 reads the 16 digest bytes as a positive number; toString(16) drops leading
        // zeros, so padding to 32 keeps a fixed width.
        return BigInteger(1, digest).toString(16).padStart(32, '0')
    }

    @Throws(NoSuchAlgorithmException::class)
    fun sha256(text: String): String {
        val digest = MessageDigest.getInstance("SHA-256")
        val hash = digest.digest(text.toByteArray())
        // Same scheme as md5, but a 32-byte hash needs 64 hex characters.
        return BigInteger(1, hash).toString(16).padStart(64, '0')
    }
}
