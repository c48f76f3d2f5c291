/*
 * Decodes a Roll from JSON in one of two shapes. A bare string becomes a single com URL. An object
 * is read as a string map: its promo_url entry becomes the promo link, and its other values become
 * com URLs ordered by key. Writing does nothing, so this codec only reads.
 */
package ru.valvoro.models

import kotlin.comparisons.naturalOrder
import pro.horovodovodo4ka.kodable.core.IKodable
import pro.horovodovodo4ka.kodable.core.defaults.StringKodable
import pro.horovodovodo4ka.kodable.core.json.JsonEntity
import pro.horovodovodo4ka.kodable.core.json.JsonReader
import pro.horovodovodo4ka.kodable.core.json.JsonWriter

object RollKodable : IKodable<Roll> {
    // Сначала по длине ключа, затем по алфавиту
    private val lengthThenNatural = compareBy<String> { it.length }.then(naturalOrder())

    override fun readValue(reader: JsonReader): Roll {
        return when (reader.nextType()) {
            JsonEntity.string -> {
                val rawUrl = reader.readString()
                Roll(listOf(RollURLItem(rawUrl, RollItemType.com)))
            }

            JsonEntity.`object` -> {
                val rolls = StringKodable.dictionary.readValue(reader).toMutableMap()
                val promoUrl = rolls["promo_url"]
                // Removed so the promo link is not also listed among the regular URLs.
                rolls.remove("promo_url")
                val urls = rolls
                    .toSortedMap(lengthThenNatural)
                    .values
                    .map { RollURLItem(url = it, type = RollItemType.com) }
                Roll(urls, promoUrl)
            }

            else -> Roll(emptyList())
        }
    }

    override fun writeValue(writer: JsonWriter, instance: Roll) = Unit

}
