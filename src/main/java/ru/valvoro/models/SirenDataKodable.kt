/*
 * Decodes a JSON object into SirenData by handing config to SirenConfigKodable and playlist to
 * SirenPlaylistKodable, skipping other keys. Both values must be found before SirenData is built,
 * since its fields are non-null.
 */
package ru.valvoro.models

import pro.horovodovodo4ka.kodable.core.IKodable
import pro.horovodovodo4ka.kodable.core.json.JsonReader
import pro.horovodovodo4ka.kodable.core.readValueOrNull
import pro.horovodovodo4ka.kodable.core.utils.propertyAssert

object SirenDataKodable : IKodable<SirenData> {
    override fun readValue(reader: JsonReader): SirenData {
        var config: SirenConfig? = null
        var playlist: SirenPlaylist? = null

        reader.iterateObject {
            when(it) {
                "config" -> config = SirenConfigKodable.readValueOrNull(reader)
                "playlist" -> playlist = SirenPlaylistKodable.readValueOrNull(reader)
                else -> reader.skipValue()
            }
        }

        // A missing key leaves its variable null; a repeated key keeps the last value read.
        propertyAssert(config, "config", "ru.valvoro.models.SirenData")
        propertyAssert(playlist, "playlist", "ru.valvoro.models.SirenData")

        return SirenData(
            config = config!!,
            playlist = playlist!!
        )
    }
}
