/*
 * Builds ad creative models from a parsed XML node and reports what kind of media each one
 * carries. createFromXml looks for a Linear child or a NonLinearAds child and maps their
 * sub-elements into a Linear or NonLinear instance. plusAssign on either type lets a caller fold
 * the tracking and click lists of one creative into another of the same kind. It does this by
 * mutating the receiver's lists in place.
 */
package ru.valvoro.models

import android.net.Uri
import org.w3c.dom.Node
import ru.valvoro.extensions.atXPath
import ru.valvoro.extensions.text
import ru.valvoro.extensions.xpath

/**
 * Closed set of creative kinds, so a when over a Creative can cover Linear and NonLinear without
 * an else branch.
 */
sealed class Creative {
    abstract fun hasVpaid(): Boolean
    abstract fun hasMraid(): Boolean
    abstract fun hasVideo(): Boolean

    class Linear(
            val trackingEvents: MutableList<TrackingEvent>,
            val mediaFiles: List<MediaFile>,
            val videoClicks: MutableList<VideoClick>,
            val duration: Double,
            val adParameters: String,
            val skipOffset: Double?
    ): Creative() {
        /**
         * Each check scans mediaFiles for a file of the matching FileType; an empty list makes all
         * three false, and one creative can answer true to several.
         */
        override fun hasVpaid() = mediaFiles.any { it.fileType == FileType.JS }
        override fun hasMraid() = mediaFiles.any { it.fileType == FileType.HTML }
        override fun hasVideo() = mediaFiles.any { it.fileType == FileType.VIDEO }

        /**
         * Used as a += b; appends other's tracking events and video clicks onto this creative's
         * mutable lists, while this creative's media files, duration, parameters and skip offset
         * stay as they were.
         */
        operator fun plusAssign(other: Linear) {
            this.trackingEvents.addAll(other.trackingEvents)
            this.videoClicks.addAll(other.videoClicks)
        }
    }

    class NonLinear(
            val width: Int,
            val height: Int,
            val scalable: Boolean,
            val trackingEvents: MutableList<TrackingEvent>,
            val resources: List<Resource>,
            val videoClicks: MutableList<VideoClick>,
            val videoClicksTracking: MutableList<Uri>,
            val adParameters: String,
            val minSuggestedDuration: Int
    ): Creative() {
        /**
         * These answers are fixed values and do not look at resources.
         */
        override fun hasVpaid() = true
        override fun hasMraid() = false
        override fun hasVideo() = false

        /**
         * Same merge as Linear's, plus the click-tracking URIs; the receiver's size, resources and
         * parameters are kept.
         */
        operator fun plusAssign(other: NonLinear) {
            this.trackingEvents.addAll(other.trackingEvents)
            this.videoClicks.addAll(other.videoClicks)
            this.videoClicksTracking.addAll(other.videoClicksTracking)
        }
    }

    companion object {
        fun createFromXml(parentNode: Node): Creative? {
            val linear = parentNode.atXPath("Linear")
            val nonLinear = parentNode.atXPath("NonLinearAds")

            // Linear is checked first, so a node holding both children yields a Linear; with
            // neither, the result is null.
            return when {
                // Tracking entries for which TrackingEvent.createFromXml returns null are dropped
                // by mapNotNull, whereas every MediaFile and VideoClick element produces an entry;
                // a missing or unparsed Duration becomes 0.0.
                linear != null -> Linear(
                        mediaFiles = linear.xpath("MediaFiles/MediaFile").map { it.let { MediaFile.createFromXml(it) } }.toMutableList(),
                        trackingEvents = linear.xpath("TrackingEvents/Tracking").mapNotNull { it.let { TrackingEvent.createFromXml(it) } }.toMutableList(),
                        videoClicks = linear.xpath("VideoClicks/*").map { it.let { VideoClick.createFromXml(it) } }.toMutableList(),
                        duration = linear.atXPath("Duration")
                                ?.text()
                                ?.timeInterval() ?: .0,
                        // skipoffset is either a time value or a percentage of the duration
                        skipOffset = (linear.attributes.getNamedItem("skipoffset")
                                ?.text() ?: "")
                                .let {
                                    // Percentage case: the number before % is scaled by the
                                    // Duration, e.g. skipoffset 25% with a Duration worth 30.0
                                    // gives 7.5; with no Duration the result is 0.0.
                                    if (it.contains("%")) {
                                        val percentage = it.replace("%", "").toDouble()
                                        (linear.atXPath("Duration")?.text()?.timeInterval()
                                                ?: .0) * (percentage / 100)
                                    } else {
                                        // Plain time form; when the attribute is absent the empty
                                        // string goes to timeInterval, and its result, possibly
                                        // null, becomes skipOffset.
                                        it.timeInterval()
                                    }
                                },
                        adParameters = linear.atXPath("AdParameters")?.text() ?: ""
                )
                nonLinear != null -> {
                    // Size, scaling, resources, clicks and parameters come from this one NonLinear
                    // node, while tracking events are read from the enclosing NonLinearAds
                    // element; if the node is absent, the string inputs fall back to empty text.
                    val nonLinearNode = nonLinear.atXPath("NonLinear")

                    // minSuggestedDuration falls back to 10 when timeInterval yields null, and
                    // otherwise loses its fraction through toInt, e.g. 12.9 becomes 12.
                    NonLinear(
                            width = (nonLinearNode?.attributes?.getNamedItem("width")?.text() ?: "").toIntSafety(),
                            height = (nonLinearNode?.attributes?.getNamedItem("height")?.text() ?: "").toIntSafety(),
                            scalable = (nonLinearNode?.attributes?.getNamedItem("scalable")?.text() ?: "").toBool(),
                            minSuggestedDuration = (nonLinearNode?.attributes?.getNamedItem("minSuggestedDuration")?.text() ?: "").timeInterval()?.toInt()
                                    ?: 10,

                            trackingEvents = nonLinear.xpath("TrackingEvents/Tracking").mapNotNull { it.let { TrackingEvent.createFromXml(it) } }.toMutableList(),

                            resources = mutableListOf<Resource>().apply {
                                // Static resources take their FileType from the creativeType
                                // attribute and are added before iframe resources, which are
                                // always tagged HTML.
                                nonLinearNode?.xpath("StaticResource")?.let {
                                    addAll(it.map { Resource(it.text() ?: "", FileType.parse(it.attributes.getNamedItem("creativeType")?.text())) })
                                }
                                nonLinearNode?.xpath("IFrameResource")?.let {
                                    addAll(it.map { Resource(it.text() ?: "", FileType.HTML) })
                                }
                            },
                            videoClicks = mutableListOf<VideoClick>().apply {
                                nonLinearNode?.xpath("NonLinearClickThrough")?.let {
                                    addAll(it.map { VideoClick.createFromXml(it) })
                                }
                            },
                            videoClicksTracking = mutableListOf<Uri>().apply {
                                nonLinearNode?.xpath("NonLinearClickTracking")?.let {
                                    // Each click-tracking URL has surrounding whitespace trimmed
                                    // before Uri.parse.
                                    addAll(it.map { Uri.parse(it.text()?.trim()) })
                                }
                            },

                            adParameters = nonLinearNode?.atXPath("AdParameters")?.text() ?: ""
                    )
                }
                else -> null
            }
        }
    }
}
