/*
 * Decodes a JSON object into a SirenStream by reading protocol and url as strings and skipping
 * every other key. Both values are required before a SirenStream is built.
 */
package ru.valvoro.models

import pro.horovodovodo4ka.kodable.core.IKodable
import pro.horovodovodo4ka.kodable.core.defaults.StringKodable
import pro.horovodovodo4ka.kodable.core.json.JsonReader
import pro.horovodovodo4ka.kodable.core.readValueOrNull
import pro.horovodovodo4ka.kodable.core.utils.propertyAssert

object SirenStreamKodable: IKodable<SirenStream> {
	override fun readValue(reader: JsonReader): SirenStream {
		var protocol: String? = null
		var url: String? = null

		reader.iterateObject { key ->
			when (key) {
				"protocol" -> protocol = StringKodable.readValueOrNull(reader)
				"url" -> url = StringKodable.readValueOrNull(reader)
				else -> reader.skipValue()
			}
		}

		// Each value is checked under the SirenStream class name in the order protocol, then url;
		// the !! unwraps below depend on these checks.
		propertyAssert(protocol, "protocol", "ru.valvoro.models.SirenStream")
		propertyAssert(url, "url", "ru.valvoro.models.SirenStream")

		return SirenStream(
			protocol = protocol!!,
			url = url!!
		)
	}
}
