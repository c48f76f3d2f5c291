/*
 * Builds a click from an XML element, taking the click type from the element name and the URI from
 * its trimmed text.
 */
package ru.valvoro.models

import android.net.Uri

import org.w3c.dom.Node

import ru.valvoro.extensions.text

class VideoClick(val type: ClickType, val clickUrl: Uri?) {
    /**
     * Entries are lowercase so they match the lowercased element names.
     */
    enum class ClickType {
        through,
        tracking,
        custom,
        nonlinearthrough,
    }

    companion object {

        fun createFromXml(node: Node): VideoClick {
            val clickUrl = Uri.parse(node.text()?.trim())
            // Element names such as "ClickThrough" map to the enum entry "through"
            val type = ClickType.valueOf(node.nodeName.replace("Click", "").lowercase())
            return VideoClick(type, clickUrl)
        }
    }
}
