/*
 * Decodes a JSON object into SirenAdRollParams, reading type as a string and limiter as an int and
 * skipping other keys.
 */
package ru.valvoro.models

import pro.horovodovodo4ka.kodable.core.IKodable
import pro.horovodovodo4ka.kodable.core.defaults.IntKodable
import pro.horovodovodo4ka.kodable.core.defaults.StringKodable
import pro.horovodovodo4ka.kodable.core.json.JsonReader
import pro.horovodovodo4ka.kodable.core.readValueOrNull

object SirenAdRollParamsKodable : IKodable<SirenAdRollParams> {
    override fun readValue(reader: JsonReader): SirenAdRollParams {
        var type: String? = null
        var limiter: Int? = null

        reader.iterateObject {
            when (it) {
                "type" -> type = StringKodable.readValueOrNull(reader)
                "limiter" -> limiter = IntKodable.readValueOrNull(reader)
                else -> reader.skipValue()
            }
        }

        // No propertyAssert here: an empty object {} yields params with type and limiter both
        // null.
        return SirenAdRollParams(
            type = type,
            limiter = limiter
        )
    }
}
