/*
 * Builds a MediaFile from an XML node. The element's trimmed text becomes the URL, and its
 * attributes fill the id, MIME type, size, bitrate and flags. Missing attributes default to an
 * empty string, 0.0 or false, and the type attribute selects the FileType.
 */
package ru.valvoro.models

import org.w3c.dom.Node
import ru.valvoro.extensions.atXPath
import ru.valvoro.extensions.bool
import ru.valvoro.extensions.number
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
        fun createFromXml(node: Node): MediaFile {
            val url = node.text()?.trim() ?: ""

            val type = node.atXPath("@type")?.nodeValue ?: ""

            return MediaFile(
                node.atXPath("@id")?.let { it.text() } ?: "",
                url,
                node.atXPath("@type")?.nodeValue ?: "",
                node.atXPath("@width")?.let { it.number } ?: 0.0,
                node.atXPath("@height")?.let { it.number } ?: 0.0,
                node.atXPath("@bitrate")?.let { it.number } ?: 0.0,
                node.atXPath("@maintainAspectRatio")?.let { it.bool } ?: false,
                node.atXPath("@scalable")?.let { it.bool } ?: false,

                when {
                    // The checks run in the order VIDEO, HTML, JS, so a MIME type listed in more
                    // than one set takes the first match.
                    FileType.VIDEO.mimeTypes.contains(type) -> FileType.VIDEO
                    FileType.HTML.mimeTypes.contains(type) -> FileType.HTML
                    // An apiFramework attribute equal to exactly VPAID yields JS even when the
                    // MIME type matched no set; anything else falls through to NOT_SUPPORTED.
                    FileType.JS.mimeTypes.contains(type) || node.atXPath("@apiFramework")?.let { it.text() } == "VPAID" -> FileType.JS
                    else -> FileType.NOT_SUPPORTED
                }
            )
        }
    }
}
