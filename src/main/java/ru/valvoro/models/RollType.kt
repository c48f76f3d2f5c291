/*
 * The six roll kinds, which RollTypeKodable reads and writes by their exact names.
 */
package ru.valvoro.models

/**
 * Типы роликов (роллов).
 */
enum class RollType {
    preroll,
    pauseroll,
    postroll,
    prepauseroll,
    contentroll,
    midroll
}
