/*
 * Decodes a JSON object into a SirenPoint. The point key is read as a double, placeholders is read
 * through PlaceholderKodable, and other keys are skipped. Neither key is required, so an empty
 * object gives a SirenPoint with both fields null.
 */
package ru.valvoro.models

import pro.horovodovodo4ka.kodable.core.IKodable
import pro.horovodovodo4ka.kodable.core.defaults.DoubleKodable
import pro.horovodovodo4ka.kodable.core.json.JsonReader
import pro.horovodovodo4ka.kodable.core.readValueOrNull

object SirenPointKodable : IKodable<SirenPoint> {
	override fun readValue(reader: JsonReader): SirenPoint {
		var point: Double? = null
		var placeholders: Placeholder? = null

		reader.iterateObject { key ->
			when (key) {
				"point" -> point = DoubleKodable.readValueOrNull(reader)
				"placeholders" -> placeholders = PlaceholderKodable.readValueOrNull(reader)
				else -> reader.skipValue()
			}
		}

		return SirenPoint(
			point = point,
			placeholders = placeholders
		)
	}
}
