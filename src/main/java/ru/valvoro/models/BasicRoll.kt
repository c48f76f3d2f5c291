/*
 * Roll URL items with an optional promo URL.
 */
package ru.valvoro.models

class BasicRoll(val urls: List<RollURLItem> = listOf(), val promoUrl: String? = null) {
    override fun toString(): String {
        // trimMargin strips each line through its '|', then two prependIndent calls add eight
        // spaces.
        return """
            |BasicRoll:
            |   urls : size = ${urls.size}, $urls 
            |   promoUrl: $promoUrl
            """.trimMargin().prependIndent().prependIndent()
    }
}
