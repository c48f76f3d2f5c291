/*
 * Groups PointedRoll entries with a limit that defaults to Int.MAX_VALUE, and prints them
 * indented.
 */
package ru.valvoro.models

class PointedRollDescription (
    val rollData: List<PointedRoll> = emptyList(),
    val limit: Int = Int.MAX_VALUE){

    override fun toString(): String = """
            |limit: $limit
            |size: ${rollData.size}, rollData: 
            |${rollData.joinToString("\n")}
            """.trimMargin().prependIndent()
}
