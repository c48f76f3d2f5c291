/*
 * Decodes a JSON object into SirenAdRoll: params goes through SirenAdRollParamsKodable, items
 * through the list form of SirenAdItemKodable, and other keys are skipped. Both fields must be
 * present before the roll is built.
 */
package ru.valvoro.models

import pro.horovodovodo4ka.kodable.core.IKodable
import pro.horovodovodo4ka.kodable.core.json.JsonReader
import pro.horovodovodo4ka.kodable.core.readValueOrNull
import pro.horovodovodo4ka.kodable.core.utils.propertyAssert

object SirenAdRollKodable : IKodable<SirenAdRoll> {
    override fun readValue(reader: JsonReader): SirenAdRoll {
        var params: SirenAdRollParams? = null
        var items: List<SirenAdItem>? = null

        reader.iterateObject {
            when (it) {
                "params" -> params = SirenAdRollParamsKodable.readValueOrNull(reader)
                "items" -> items = SirenAdItemKodable.list.readValueOrNull(reader)
                else -> reader.skipValue()
            }
        }

        // If a key repeats, the last value read wins; a missing key leaves its variable null when
        // it reaches propertyAssert.
        propertyAssert(params, "params", "ru.valvoro.models.SirenAdRoll")
        propertyAssert(items, "items", "ru.valvoro.models.SirenAdRoll")

        return SirenAdRoll(
            params = params!!,
            items = items!!
        )
    }
}
