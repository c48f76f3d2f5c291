/*
 * Decodes the ad response JSON object into HssAdModel by walking its keys and handing each known
 * one to its own decoder.
 */
package ru.valvoro.models

import pro.horovodovodo4ka.kodable.core.IKodable
import pro.horovodovodo4ka.kodable.core.defaults.StringKodable
import pro.horovodovodo4ka.kodable.core.json.JsonReader
import pro.horovodovodo4ka.kodable.core.readValueOrNull

/**
 * Декодер для преобразования ответа по рекламе в [HssAdModel]
 *
 * @see HssAdModel
 */
object HssAdModelKodable : IKodable<HssAdModel> {
    override fun readValue(reader: JsonReader): HssAdModel {
        var adfoxParams: AdfoxParams? = null
        var midrolls: Midrolls? = null
        var advertisement: Advertisement? = null
        var points: String? = null
        var advPoint: List<AdvPoint>? = null
        // A key that is absent leaves its field null, and a key that repeats keeps its last value.
        // Unknown keys are passed to skipValue so the reader moves past their values to the next
        // key.
        reader.iterateObject {
            when (it) {
                "adfox_params" -> adfoxParams = AdfoxParamsKodable.readValueOrNull(reader)
                "midrolls" -> midrolls = MidrollsKodable.readValueOrNull(reader)
                "advertisement" -> advertisement = AdvertisementKodable.readValueOrNull(reader)
                "points" -> points = StringKodable.readValueOrNull(reader)
                "adv_points" -> advPoint = AdvPointKodable.list.readValueOrNull(reader)
                else -> reader.skipValue()
            }
        }
        return HssAdModel(
            adFoxParams = adfoxParams,
            midrolls = midrolls,
            advertisement = advertisement,
            points = points,
            advPoints = advPoint
        )
    }
}
