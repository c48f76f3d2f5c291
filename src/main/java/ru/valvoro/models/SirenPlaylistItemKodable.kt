/*
 * Decodes one JSON object into a SirenPlaylistItem in a single pass over its keys: midrolls and
 * contentrolls go through SirenPlaylistRollKodable, streams through the list form of
 * SirenStreamKodable. No key is required, and each field left unset stays null in the result.
 */
package ru.valvoro.models

import pro.horovodovodo4ka.kodable.core.IKodable
import pro.horovodovodo4ka.kodable.core.json.JsonReader
import pro.horovodovodo4ka.kodable.core.readValueOrNull

object SirenPlaylistItemKodable : IKodable<SirenPlaylistItem> {
	override fun readValue(reader: JsonReader): SirenPlaylistItem {
		var midrolls: SirenPlaylistRoll? = null
		var contentRolls: SirenPlaylistRoll? = null
		var streams: List<SirenStream>? = null

		// Other keys still have their value consumed by skipValue, so the reader stays lined up on
		// the next key.
		reader.iterateObject { key ->
			when (key) {
				"midrolls" -> midrolls = SirenPlaylistRollKodable.readValueOrNull(reader)
				"contentrolls" -> contentRolls = SirenPlaylistRollKodable.readValueOrNull(reader)
				"streams" -> streams =  SirenStreamKodable.list.readValueOrNull(reader)
				else -> reader.skipValue()
			}
		}

		return SirenPlaylistItem(
			midrolls = midrolls,
			contentrolls = contentRolls,
			streams = streams
		)
	}
}
