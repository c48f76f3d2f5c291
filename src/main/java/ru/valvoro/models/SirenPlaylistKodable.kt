/*
 * Decodes a JSON object into a SirenPlaylist by reading only the items key as a list of
 * SirenPlaylistItem and skipping every other key.
 */
package ru.valvoro.models

import pro.horovodovodo4ka.kodable.core.IKodable
import pro.horovodovodo4ka.kodable.core.json.JsonReader
import pro.horovodovodo4ka.kodable.core.readValueOrNull
import pro.horovodovodo4ka.kodable.core.utils.propertyAssert

object SirenPlaylistKodable : IKodable<SirenPlaylist> {
	override fun readValue(reader: JsonReader): SirenPlaylist {
		var items: List<SirenPlaylistItem>? = null

		reader.iterateObject { key ->
			when (key) {
				"items" -> items = SirenPlaylistItemKodable.list.readValueOrNull(reader)
				else -> reader.skipValue()
			}
		}

		// If the key never appears, items is still null here; propertyAssert checks it under the
		// SirenPlaylist class name before the !! unwrap below.
		propertyAssert(items, "items", "ru.valvoro.models.SirenPlaylist")

		return SirenPlaylist(items = items!!)
	}
}
