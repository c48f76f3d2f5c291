/*
 * Holds one roll at a time point, with its URLs, an optional promo URL and placeholder values.
 * preparedUrls substitutes the placeholders into every URL once, on first access, and keeps each
 * item's type.
 */
package ru.valvoro.models

import kotlin.collections.emptyList
import kotlin.collections.emptyMap
import kotlin.lazy

class PointedRoll(private val urls: List<RollURLItem> = emptyList(),
                  val promoUrl: String? = null,
                  val point: Double = 0.0,
                  private val placeholders: Map<String, String> = emptyMap()) {

    // Placeholders appear in the URLs as $$$name$$$
    val preparedUrls: List<RollURLItem> by lazy {
        urls.map { item ->
            var url = item.url
            for ((key, value) in placeholders) {
                // The replacement is literal and case-insensitive, and replaces only the first
                // occurrence of each key. For example, key id with value 7 turns x?a=$$$ID$$$ into
                // x?a=7.
                url = url.replaceFirst("\$\$\$$key\$\$\$", value, true)
            }
            RollURLItem(url, item.type)
        }
    }

    override fun toString(): String = """
            |PointedRoll:
            |   point: $point
            |   placeholders: ${placeholders}, 
            |   urls : size = ${urls.size}, $urls,
            |   promoUrl: $promoUrl
            """.trimMargin().prependIndent().prependIndent()
}
