/*
 * Maps an ad file's MIME type string onto one of the supported file categories, falling back to
 * NOT_SUPPORTED.
 */
package ru.valvoro.models

/**
 * Описание формата файла объявления
 *
 * @property mimeTypes - массив возможных mime types соответствуюших реализации
 *
 */
enum class FileType(val mimeTypes: List<String>) {
    JS(
        listOf(
            "application/javascript",
            "application/x-javascript",
            "text/javascript",
            "text/javascript1.0",
            "text/javascript1.2",
            "text/javascript1.3",
            "text/javascript1.4",
            "text/javascript1.5",
            "text/jscript",
            "text/x-javascript"
        )
    ),
    VIDEO(listOf("video/mp4")),
    IMAGE(listOf("image/bmp", "image/gif", "image/jpeg", "image/png")),
    HTML(listOf("text/html")),
    NOT_SUPPORTED(listOf());

    companion object {
        /**
         * Matching is exact and case-sensitive, so "Video/MP4" or "text/html; charset=utf-8"
         * yields NOT_SUPPORTED, and so does null. The lists share no entries, so the order of the
         * checks does not change the result.
         */
        fun parse(type: String?): FileType =
            when {
                type == null -> NOT_SUPPORTED
                VIDEO.mimeTypes.contains(type) -> VIDEO
                IMAGE.mimeTypes.contains(type) -> IMAGE
                HTML.mimeTypes.contains(type) -> HTML
                JS.mimeTypes.contains(type) -> JS
                else -> NOT_SUPPORTED
            }
    }
}
