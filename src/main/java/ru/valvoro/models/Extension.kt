/*
 * Turns one extension XML node of a vmap/vast banner into a typed Extension value. createFromXml
 * reads the node's type attribute to choose the subclass, then converts the node's trimmed text
 * with toBool, timeInterval, Uri.parse or entity and URL decoding. It yields null for a missing
 * attribute, missing text or an unknown type.
 */
package ru.valvoro.models

import android.net.Uri
import org.w3c.dom.Node
import ru.valvoro.extensions.atXPath
import ru.valvoro.extensions.decodeHtmlEntities
import ru.valvoro.extensions.decodeUrlSymbols
import ru.valvoro.extensions.text

/**
 * Модель для работы с дополнительной информацией о баннере в формате xml для файлов vmap/vast
 */
sealed class Extension {
    class StartTime(val value: Double) : Extension()
    class SkipTime(val value: Double) : Extension()
    class SkipTime2(val value: Double) : Extension()
    class LinkTxt(val value: String) : Extension()
    class IsClickable(val value: Boolean) : Extension()
    /**
     * value defaults to null, but createFromXml always passes the parsed text.
     */
    class SkipAd(val value: Uri? = null) : Extension()
    class AddClick(val value: Uri) : Extension()
    class FiveSecondPoint(val value: Uri) : Extension()
    class Exclusive(val value: Boolean) : Extension()
    class CloseAct(val value: Boolean) : Extension()
    class AdTitle(val value: String) : Extension()
    class CustomTracking(val value: Uri) : Extension()
    /**
     * createFromXml has no branch for the TVIS* types, so none of them can come from it.
     */
    class TVISNextRequestAt(val value: Long) : Extension()
    class TVISDisplayAt(val value: Long) : Extension()
    class TVISIFrameLeftInPlayerPercents(val value: Double) : Extension()
    class TVISIFrameTopInPlayerPercents(val value: Double) : Extension()
    class TVISIFrameWidthInPlayerPercents(val value: Double) : Extension()
    class TVISIFrameHeightInPlayerPercents(val value: Double) : Extension()
    class TVISIFrameExpandedLeftInPlayerPercents(val value: Double) : Extension()
    class TVISIFrameExpandedTopInPlayerPercents(val value: Double) : Extension()
    class TVISIFrameExpandedWidthInPlayerPercents(val value: Double) : Extension()
    class TVISIFrameExpandedHeightInPlayerPercents(val value: Double) : Extension()

    companion object {
        /**
         * Создание модель из xml
         */
        @Suppress("ComplexMethod")
        fun createFromXml(node: Node): Extension? {
            // The type attribute and the text must both be present, and a missing one yields null.
            // The matching below is case-sensitive, and the keys AdTitle and CustomTracking begin
            // with capitals unlike the others.
            val type = node.atXPath("@type")?.text()?.trim() ?: return null
            val content = node.text()?.trim() ?: return null
            // Time keys go through timeInterval, which reads up to three colon-separated parts
            // starting from seconds. For example, "01:30" reversed is [30, 01], giving 30×1 + 1×60
            // = 90.0. Blank text falls back to 0.0 here, and more than three parts or a non-number
            // also give 0.0. Boolean keys are true only for exactly "1", "true" or "yes".
            return when (type) {
                "startTime" -> StartTime(content.timeInterval() ?: 0.0)
                "addClick" -> AddClick(Uri.parse(content))
                "skipAd" -> SkipAd(Uri.parse(content))
                "isClickable" -> IsClickable(content.toBool())
                "fiveSecondPoint" -> FiveSecondPoint(Uri.parse(content))
                "linkTxt" -> LinkTxt(content.decodeHtmlEntities().decodeUrlSymbols())
                "AdTitle" -> AdTitle(content.decodeHtmlEntities().decodeUrlSymbols())
                "closeAct" -> CloseAct(content.toBool())
                "exclusive" -> Exclusive(content.toBool())
                "CustomTracking" -> CustomTracking(Uri.parse(content))
                "skipTime2" -> SkipTime2(content.timeInterval() ?: 0.0)
                "skipTime" -> SkipTime(content.timeInterval() ?: 0.0)
                else -> null
            }
        }
    }
}
