/*
 * Converts decoded siren data into a DomainAdModel. Each roll's ad settings become a description
 * with URLs, a promo link and a limiter. Mid and content rolls are also split per point, with the
 * points taken from the first playlist item.
 */
package ru.valvoro.models

class SirenAdModel(val data: SirenData) {

    fun toDomainModel(): DomainAdModel {
        val adSettings = data.config.ad
        // Only the first playlist item supplies mid and content roll points, and an empty playlist
        // yields no pointed rolls.
        val playlistVideo = data.playlist.items.firstOrNull()
        return DomainAdModel(
            preRoll = adSettings?.preRoll.createBasicRollDescription(),
            pauseRoll = adSettings?.pauseRoll.createBasicRollDescription(),
            postRoll = adSettings?.postRoll.createBasicRollDescription(),
            prePauseRoll = adSettings?.prePauseRoll.createBasicRollDescription(),
            midRoll = adSettings?.midRoll.createPointedRollDescription(playlistVideo?.midrolls),
            contentRoll = adSettings?.contentRoll.createPointedRollDescription(playlistVideo?.contentrolls)
        )
    }

    private fun SirenAdRoll?.createBasicRollDescription(): BasicRollDescription {
        val rollItems = this?.items.orEmpty().mapNotNull {
            val adItem = it.item
            val adType = it.type
            // An entry that lacks either its URL or its type is dropped rather than failing.
            if (adItem == null || adType == null) {
                null
            } else {
                RollURLItem(url = adItem, type = adType)
            }
        }
        val basicRoll = BasicRoll(
            urls = rollItems,
            promoUrl = this?.items?.firstOrNull { it.type == RollItemType.promo }?.item
        )
        // A missing roll, params or limiter falls back to Integer.MAX_VALUE.
        val limiter = this?.params?.limiter ?: Integer.MAX_VALUE
        return BasicRollDescription(basicRoll, limiter)
    }

    private fun SirenAdRoll?.createPointedRollDescription(playlistRoll: SirenPlaylistRoll?): PointedRollDescription {
        // One PointedRoll is made per playlist point, each with the same URL list. With no points
        // the list is empty, even if ad items exist.
        val pointedRolls = playlistRoll?.points.orEmpty().map { point ->
            val rollItems = this?.items.orEmpty().mapNotNull {
                val adItem = it.item
                val adType = it.type
                if (adItem == null || adType == null) {
                    null
                } else {
                    RollURLItem(url = adItem, type = adType)
                }
            }
            PointedRoll(
                urls = rollItems,
                promoUrl = this?.items?.firstOrNull { it.type == RollItemType.promo }?.item,
                point = point.point ?: 0.0,
                placeholders = point.placeholders?.map.orEmpty()
            )
        }
        val limiter = this?.params?.limiter ?: Integer.MAX_VALUE
        return PointedRollDescription(pointedRolls, limiter)
    }
}
