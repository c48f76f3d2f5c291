/*
 * Reads a siren ad item object, taking the item URL and its type and skipping every other key.
 */
package ru.valvoro.models

import pro.horovodovodo4ka.kodable.core.IKodable
import pro.horovodovodo4ka.kodable.core.defaults.StringKodable
import pro.horovodovodo4ka.kodable.core.json.JsonReader
import pro.horovodovodo4ka.kodable.core.readValueOrNull

object SirenAdItemKodable : IKodable<SirenAdItem> {
    override fun readValue(reader: JsonReader): SirenAdItem {
        var item: String? = null
        var type: RollItemType? = null

        // A key that never appears leaves its field null, and SirenAdModel later drops any item
        // whose URL or type is null.
        reader.iterateObject { key ->
            when (key) {
                "item" -> item = StringKodable.readValueOrNull(reader)
                "type" -> type = RollItemTypeKodable.readValueOrNull(reader)
                else -> reader.skipValue()
            }
        }

        return SirenAdItem(item, type)
    }
}
