/*
 * One roll entry with an optional numeric point and optional placeholders.
 */
package ru.valvoro.models

class SirenPoint(
	val point: Double?,
	val placeholders: Placeholder?
)
