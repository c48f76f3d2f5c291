/*
 * Reads a JSON object into a Placeholder map of string values. String fields are kept as read,
 * numeric fields are stored in their toString form, and fields of any other JSON type are skipped.
 * Each key comes from the field name passed into the iterateObject block.
 */
package ru.valvoro.models

import pro.horovodovodo4ka.kodable.core.IKodable
import pro.horovodovodo4ka.kodable.core.json.JsonEntity
import pro.horovodovodo4ka.kodable.core.json.JsonReader
import pro.horovodovodo4ka.kodable.core.json.JsonWriter

object PlaceholderKodable: IKodable<Placeholder> {

    override fun readValue(reader: JsonReader): Placeholder {
        val map = mutableMapOf<String, String>()

        reader.iterateObject {
            when (nextType()) {
                JsonEntity.string -> map[it] = readString()
                JsonEntity.number -> map[it] = readNumber().toString()
                else -> skipValue()
            }
        }

        return Placeholder(map)
    }

    override fun writeValue(writer: JsonWriter, instance: Placeholder) = Unit
}
