/*
 * Holds one parsed VAST video ad: its media URL, creative duration, optional skip offset, and its
 * tracking, impression, click and error data.
 */
package ru.valvoro.models

data class VastVideoModel(
    val adId: String?,
    val videoUrl: String,
    val trackingEvents: List<TrackingEvent>,
    val extensions: List<Extension>,
    val impression: List<String>,
    val creativeDuration: Double,
    val skipOffset: Double?,
    val videoClicks: List<VideoClick>,
    val errors: List<String>
)
