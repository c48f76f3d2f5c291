/*
 * Walks the Ad children of the VAST element once, building the ad list and the sequenced pods side
 * by side. Ad.createFromXml does the parsing of each ad.
 */
package ru.valvoro.models

import org.w3c.dom.Node
import ru.valvoro.extensions.atXPath
import ru.valvoro.extensions.text
import ru.valvoro.extensions.toXml
import ru.valvoro.extensions.xpath

/**
 * A parsed VAST document. ads holds its wrapper and inline ads in document order; pods holds those
 * of them that carry a sequence number, paired with it and ordered by it.
 */
class VAST(
    val ads: List<Ad>,
    val pods: List<Pair<Int, Ad>>,
) {
    companion object {
        /**
         * node is the VAST element. An Ad element with neither a Wrapper nor an InLine child is left
         * out, and so is a sequence that is not a whole number.
         */
        fun createFromXml(node: Node): VAST {
            val ads = mutableListOf<Ad>()
            val pods = mutableListOf<Pair<Int, Ad>>()
            node.xpath("Ad").forEach { adNode ->
                val ad = Ad.createFromXml(adNode) ?: return@forEach
                ads += ad
                // Example: ads with sequence 2, none and 1 give ads A, B, C and pods (1, C), (2,
                // A).
                adNode.atXPath("@sequence")?.text()?.trim()?.toIntOrNull()?.let { pods += it to ad }
            }
            // sortedBy is stable, so ads with equal sequence keep their document order.
            return VAST(ads, pods.sortedBy { it.first })
        }

        /**
         * Parses the text of a VAST document; text that is not XML throws.
         */
        fun init(xml: String): VAST = createFromXml(xml.toXml())
    }
}
