package ru.valvoro.models

/**
 * Модель для представления ответа по рекламе
 */
class HssAdModel(
    var adFoxParams: AdfoxParams?,
    var midrolls: Midrolls?,
    var advertisement: Advertisement?,
    var points: String?,
    var advPoints: List<AdvPoint>?
) {
    fun toDomainModel(): DomainAdModel {
        val preRoll = createBasicRollDescription(this.advertisement?.preRoll)
        // livePreRoll is built from pauseRoll, and livePostRoll from prePauseRoll. A missing roll
        // still yields a description, with no URLs and a null promo.
        val livePreRoll = createBasicRollDescription(this.advertisement?.pauseRoll)
        val postRoll = createBasicRollDescription(this.advertisement?.postRoll)
        val livePostRoll = createBasicRollDescription(this.advertisement?.prePauseRoll)
        // Midrolls are limited by maxMidrolls when it is present and otherwise by
        // Integer.MAX_VALUE. Contentroll always uses Integer.MAX_VALUE.
        val midRoll = createPointedRollDescription(
            this.advertisement?.midRoll,
            RollType.midroll,
            this.midrolls?.maxMidrolls ?: Integer.MAX_VALUE
        )
        val contentRoll = createPointedRollDescription(
            this.advertisement?.contentRoll,
            RollType.contentroll,
            Integer.MAX_VALUE
        )
        return DomainAdModel(
            preRoll,
            livePreRoll,
            postRoll,
            livePostRoll,
            midRoll,
            contentRoll
        )
    }

    private fun createBasicRollDescription(roll: Roll?): BasicRollDescription =
        BasicRollDescription(BasicRoll(roll?.urls ?: emptyList(), roll?.promo))

    private fun createPointedRollDescription(
        roll: Roll?,
        rollType: RollType,
        limit: Int
    ): PointedRollDescription {
        val urls = roll?.urls ?: emptyList()
        val promo = roll?.promo
        // Each advPoint of the requested type yields one PointedRoll. It shares the roll's urls
        // and promo but keeps its own point and placeholder map, which is empty when placeholders
        // are missing. A null advPoints gives an empty list.
        val points = advPoints?.filter { it.type == rollType }?.map { it ->
            val requestParams = it.placeholders?.map ?: emptyMap()
            PointedRoll(
                urls,
                promo,
                it.point,
                requestParams
            )
        }
        return PointedRollDescription(points ?: emptyList(), limit)
    }
}
