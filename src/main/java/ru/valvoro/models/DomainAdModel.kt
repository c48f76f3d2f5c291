/*
 * Groups the ad descriptions for each roll position of a piece of content: four basic rolls, plus
 * mid and content rolls described with points.
 */
package ru.valvoro.models

class DomainAdModel(
        val preRoll: BasicRollDescription,
        val pauseRoll: BasicRollDescription,
        val postRoll: BasicRollDescription,
        val prePauseRoll: BasicRollDescription,
        val midRoll: PointedRollDescription,
        val contentRoll: PointedRollDescription
) {
    /**
     * Builds a multi-line dump that inserts each property's own toString after its label;
     * trimMargin strips the indent up to each | marker.
     */
    override fun toString() = """
            |DomainAdModel:
            |preRoll:
            |$preRoll
            |pauseRoll:
            |$pauseRoll
            |postRoll:
            |$postRoll
            |prePauseRoll:
            |$prePauseRoll
            |midRoll:
            |$midRoll
            |contentRoll:
            |$contentRoll
        """.trimMargin()
}
