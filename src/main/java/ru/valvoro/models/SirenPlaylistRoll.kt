/*
 * Holds a roll's points; a null list becomes an empty one.
 */
package ru.valvoro.models

class SirenPlaylistRoll(points: List<SirenPoint>? = null) {
	val points: List<SirenPoint> = points ?: listOf()
}
