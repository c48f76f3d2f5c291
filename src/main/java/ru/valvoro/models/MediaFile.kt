package ru.valvoro.models

import org.w3c.dom.Node
import ru.valvoro.extensions.atXPath
import ru.valvoro.extensions.getBool
import ru.valvoro.extensions.getNumber
import ru.valvoro.extensions.text

class MediaFile(
    val ID: String,
    val url: String,
    val type: String,
    val width: Double,
    val height: Double,
    val bitrate: Double,
    val maintainAspectRatio: Boolean,
    val scalable: Boolean,
    val fileType: FileType
) {

    companion object {
        /**
         * Absent attributes fall back to empty strings, zero sizes and false flags, so parsing
         * never fails on missing fields.
         */
        fun createFromXml(node: Node): MediaFile {
            // The node's text content, trimmed, is the media URL; an empty node gives an empty
            // URL.
            val newStr = text(node)?.trim() ?: ""
            val url = newStr

            val type = atXPath(node, "@type")?.nodeValue ?: ""

            return MediaFile(
                atXPath(node, "@id")?.let { text(it) } ?: "",
                url,
                atXPath(node, "@type")?.nodeValue ?: "",
                atXPath(node, "@width")?.let { getNumber(it) } ?: 0.0,
                atXPath(node, "@height")?.let { getNumber(it) } ?: 0.0,
                atXPath(node, "@bitrate")?.let { getNumber(it) } ?: 0.0,
                atXPath(node, "@maintainAspectRatio")?.let { getBool(it) } ?: false,
                atXPath(node, "@scalable")?.let { getBool(it) } ?: false,

                when {
                    // Mime type checks run in order, so a type listed for VIDEO wins over HTML and
                    // JS.
                    FileType.VIDEO.mimeTypes.contains(type) -> FileType.VIDEO
                    FileType.HTML.mimeTypes.contains(type) -> FileType.HTML
                    // A VPAID apiFramework marks the file as JS even when its mime type is unknown
                    // to every FileType.
                    FileType.JS.mimeTypes.contains(type) || atXPath(node, "@apiFramework")?.let { text(it) } == "VPAID" -> FileType.JS
                    else -> FileType.NOT_SUPPORTED
                }
            )
        }
    }
}
