/*
 * Pairs a BasicRoll with a limit, which defaults to Int.MAX_VALUE.
 */
package ru.valvoro.models

class BasicRollDescription(val rollData: BasicRoll = BasicRoll(), val limit: Int = Int.MAX_VALUE) {
    override fun toString(): String {
        // Adds four more spaces, so nested BasicRoll lines end up twelve spaces deep.
        return """
            |limit: $limit
            |rollData: 
            |$rollData
            """.trimMargin().prependIndent()
    }
}
