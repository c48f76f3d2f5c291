/*
 * Decodes a JSON object into SirenAdModel, reading only the data key through SirenDataKodable and
 * skipping any other key.
 */
package ru.valvoro.models

import pro.horovodovodo4ka.kodable.core.IKodable
import pro.horovodovodo4ka.kodable.core.json.JsonReader
import pro.horovodovodo4ka.kodable.core.readValueOrNull
import pro.horovodovodo4ka.kodable.core.utils.propertyAssert

object SirenAdModelKodable : IKodable<SirenAdModel> {
    override fun readValue(reader: JsonReader): SirenAdModel {
        var data: SirenData? = null

        reader.iterateObject {
            when (it) {
                "data" -> data = SirenDataKodable.readValueOrNull(reader)
                else -> reader.skipValue()
            }
        }

        // An absent data key leaves data null; propertyAssert gets the field and class names
        // before the !! below.
        propertyAssert(data, "data", "ru.valvoro.models.SirenAdModel")

        return SirenAdModel(data!!)
    }
}
