/*
 * Mutable ad point holding a position, a roll type that defaults to midroll, and optional
 * placeholders.
 */
package ru.valvoro.models

class AdvPoint(
    var point: Double = 0.0,
    var type: RollType = RollType.midroll,
    var placeholders: Placeholder? = null)
