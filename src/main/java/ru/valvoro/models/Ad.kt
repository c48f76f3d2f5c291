/*
 * Models a VAST ad read from an XML DOM node, either as a Wrapper that points to a further ad tag
 * through referenceUri or as an InLine ad that carries a title and a description. createFromXml
 * picks the variant from the node's children and builds it, then fills impressions, errors and
 * extensions in a second pass. plusAssign folds a Wrapper's lists into another ad, records the
 * wrapper's referenceUri in unwrappedLinks and takes its uuid. Every list property is mutable and
 * changed in place, so any holder of a reference sees these merges.
 */
package ru.valvoro.models

import java.util.UUID
import org.w3c.dom.Node
import ru.valvoro.extensions.atXPath
import ru.valvoro.extensions.text
import ru.valvoro.extensions.xpath
import ru.valvoro.interfaces.adstate.AdMeta
import ru.valvoro.interfaces.adstate.VastAdMeta

/**
 * Each instance gets a fresh random uuid unless one is passed in. uuid is a var because plusAssign
 * replaces it with the merged wrapper's uuid.
 */
open class Ad(
    val ID: String?,
    val adSystem: String?,

    val impression: MutableList<String>,
    val errors: MutableList<String>,

    val creatives: MutableList<Creative>,
    val extensions: MutableList<Extension>,

    var uuid: String = UUID.randomUUID().toString(),
    val unwrappedLinks: MutableList<String> = mutableListOf(),
) {
    /**
     * Adds a non-null referenceUri, which plusAssign appends to the target ad's unwrappedLinks.
     */
    class Wrapper(
        ID: String?,
        adSystem: String?,
        impression: MutableList<String>,
        errors: MutableList<String>,
        creatives: MutableList<Creative>,
        extensions: MutableList<Extension>,
        uuid: String = UUID.randomUUID().toString(),
        unwrappedLinks: MutableList<String> = mutableListOf(),
        val referenceUri: String,
    ) : Ad(ID, adSystem, impression, errors, creatives, extensions, uuid, unwrappedLinks)

    class InLine(
        ID: String?,
        adSystem: String?,
        impression: MutableList<String>,
        errors: MutableList<String>,

        creatives: MutableList<Creative>,
        extensions: MutableList<Extension>,

        uuid: String = UUID.randomUUID().toString(),
        unwrappedLinks: MutableList<String> = mutableListOf(),

        val adTitle: String?,
        val description: String?,
    ) : Ad(ID, adSystem, impression, errors, creatives, extensions, uuid, unwrappedLinks) {
        /**
         * Only the first Exclusive extension counts; with none, the ad is not exclusive.
         */
        val meta: AdMeta
            get() = VastAdMeta(extensions.filterIsInstance<Extension.Exclusive>().firstOrNull()?.value ?: false)
    }

    /**
     * Appends the wrapper's entries after this ad's own entries; for example, impression [a]
     * merged with a wrapper holding [b] gives [a, b]. Nothing is deduplicated, so merging the same
     * wrapper twice repeats its entries and its referenceUri. After the call this ad carries the
     * wrapper's uuid, not its own.
     */
    operator fun plusAssign(ad: Wrapper) {
        impression += ad.impression
        errors += ad.errors
        extensions += ad.extensions
        creatives += ad.creatives
        unwrappedLinks += ad.referenceUri
        uuid = ad.uuid
    }

    companion object {
        /**
         * Returns null when the node has neither a Wrapper nor an InLine child, or a Wrapper with
         * no VASTAdTagURI. A Wrapper child takes precedence when both are present.
         */
        fun createFromXml(node: Node): Ad? {
            // Both lookups are relative to node. The later "../@id" steps back from the chosen
            // child, so ID is the id attribute of node itself.
            val wrapper = node.atXPath("Wrapper")
            val inline = node.atXPath("InLine")
            // Each branch starts impression, errors and extensions empty. The also block below
            // fills them from the same child element once the ad is constructed.
            return when {
                // A wrapper without a VASTAdTagURI leads nowhere, so the ad is left out (null).
                wrapper != null -> Wrapper(
                    ID = wrapper.atXPath("../@id")?.text(),
                    adSystem = wrapper.atXPath("AdSystem")?.text(),
                    impression = mutableListOf(),
                    errors = mutableListOf(),
                    creatives = wrapper.xpath("Creatives/Creative").map { Creative.createFromXml(it) }.filterNotNull().toMutableList(),
                    extensions = mutableListOf(),
                    referenceUri = wrapper.atXPath("VASTAdTagURI")?.text() ?: return null,
                )
                inline != null -> {
                    InLine(
                        ID = inline.atXPath("../@id")?.text(),
                        adSystem = inline.atXPath("AdSystem")?.text(),
                        impression = mutableListOf(),
                        errors = mutableListOf(),
                        creatives = inline.xpath("Creatives/Creative").map { Creative.createFromXml(it) }.filterNotNull().toMutableList(),
                        extensions = mutableListOf(),
                        adTitle = inline.atXPath("AdTitle")?.text(),
                        description = inline.atXPath("Description")?.text(),
                    )
                }
                else -> null
            }?.also { ad ->
                val source = wrapper ?: inline ?: return@also
                // Impression texts are trimmed, and elements without text are dropped. The next
                // line then removes any entry left blank; for example, "  " trims to "" and is
                // removed.
                ad.impression += source.xpath("Impression").mapNotNull { it.text()?.trim() }
                ad.impression.removeIf(String::isBlank)
                // Error URLs come from NoBannerError elements. Unlike impressions, blank entries
                // are kept here.
                ad.errors += source.xpath("NoBannerError").mapNotNull { it.text()?.trim() }
                // Generic extensions come first, and any element for which Extension.createFromXml
                // returns null is skipped.
                ad.extensions += source.xpath("Extensions/Extension").mapNotNull { Extension.createFromXml(it) }
                // The TVIS extensions are read for inline ads only
                if (ad !is InLine) return@also
                // Each TVIS element found under any Extension is appended after the generic
                // extensions, in the order of these statements. An element with no text is
                // skipped, and the trimmed text is passed to the conversion helper.
                ad.extensions += source.xpath("Extensions/Extension/TVISNextRequestAt").mapNotNull { node ->
                    node.text()?.trim()?.let { Extension.TVISNextRequestAt(it.toTimeStampISO8601()) }
                }
                ad.extensions += source.xpath("Extensions/Extension/TVISDisplayAt").mapNotNull { node ->
                    node.text()?.trim()?.let { Extension.TVISDisplayAt(it.toTimeStampISO8601()) }
                }
                ad.extensions += source.xpath("Extensions/Extension/TVISIFrameLeftInPlayerPercents").mapNotNull { node ->
                    node.text()?.trim()?.let { Extension.TVISIFrameLeftInPlayerPercents(it.toDoubleSafety()) }
                }
                ad.extensions += source.xpath("Extensions/Extension/TVISIFrameTopInPlayerPercents").mapNotNull { node ->
                    node.text()?.trim()?.let { Extension.TVISIFrameTopInPlayerPercents(it.toDoubleSafety()) }
                }
                ad.extensions += source.xpath("Extensions/Extension/TVISIFrameWidthInPlayerPercents").mapNotNull { node ->
                    node.text()?.trim()?.let { Extension.TVISIFrameWidthInPlayerPercents(it.toDoubleSafety()) }
                }
                ad.extensions += source.xpath("Extensions/Extension/TVISIFrameHeightInPlayerPercents").mapNotNull { node ->
                    node.text()?.trim()?.let { Extension.TVISIFrameHeightInPlayerPercents(it.toDoubleSafety()) }
                }
                // The Expanded left, top, width and height elements follow the same
                // parse-and-append pattern as the four above.
                ad.extensions += source.xpath("Extensions/Extension/TVISIFrameExpandedLeftInPlayerPercents").mapNotNull { node ->
                    node.text()?.trim()?.let { Extension.TVISIFrameExpandedLeftInPlayerPercents(it.toDoubleSafety()) }
                }
                ad.extensions += source.xpath("Extensions/Extension/TVISIFrameExpandedTopInPlayerPercents").mapNotNull { node ->
                    node.text()?.trim()?.let { Extension.TVISIFrameExpandedTopInPlayerPercents(it.toDoubleSafety()) }
                }
                ad.extensions += source.xpath("Extensions/Extension/TVISIFrameExpandedWidthInPlayerPercents").mapNotNull { node ->
                    node.text()?.trim()?.let { Extension.TVISIFrameExpandedWidthInPlayerPercents(it.toDoubleSafety()) }
                }
                ad.extensions += source.xpath("Extensions/Extension/TVISIFrameExpandedHeightInPlayerPercents").mapNotNull { node ->
                    node.text()?.trim()?.let { Extension.TVISIFrameExpandedHeightInPlayerPercents(it.toDoubleSafety()) }
                }
            }
        }
    }
}
