/*
 * Pairs an EventType with a URL to call. createFromXml takes the URL from a node's text and the
 * type from its event attribute, and returns null when no constant matches. createFromSet converts
 * a type name directly.
 */
package ru.valvoro.models

import org.w3c.dom.Node

import ru.valvoro.extensions.atXPath
import ru.valvoro.extensions.text

/**
 * A tracking event: its type and the URL to call for it.
 *
 */
class TrackingEvent {

  var type: EventType? = null
  var trackUrl: String? = null

  constructor(type: EventType?, trackUrl: String?) {
    this.type = type
    this.trackUrl = trackUrl
  }

  /**
   * TrackingEvent types.
   */
  enum class EventType {
    creativeView,
    start,
    first,
    firstQuartile,
    midpoint,
    thirdQuartile,
    complete,
    mute,
    unmute,
    pause,
    rewind,
    resume,
    fullscreen,
    expand,
    collapse,
    acceptInvitation,
    acceptInvitationLinear,
    close,
    skip,
    progress,
    closeLinear,
    exitFullscreen,
    clickTracking
  }

  companion object {

    /**
     * Extracts TrackingEvent from TrackingEvent XML tag.
     *
     * @return returns TrackingEvent or null
     */
    fun createFromXml(node: Node): TrackingEvent? {
      // A node with no text gives an empty URL, not null.
      val trackUrl = node.text()?.trim() ?: ""
      val eventNode = node.atXPath("@event")
      var eventType: EventType? = null
      if (eventNode != null) {
        try {
          // valueOf needs the exact constant name: "firstQuartile" matches but "FirstQuartile"
          // throws. That exception, or a null attribute text hitting !!, is caught, and eventType
          // stays null.
          eventType = EventType.valueOf(eventNode.text()!!)
        } catch (e: Exception) {}
      }
      if (eventType == null) {
        return null
      }
      return TrackingEvent(eventType, trackUrl)
    }

    fun createFromSet(type: String?, trackUrl: String?): TrackingEvent {
      // Unlike createFromXml, this catches nothing, so an unknown name throws from valueOf to the
      // caller. A null type gives a null EventType.
      return TrackingEvent(type?.let { EventType.valueOf(type) }, trackUrl)
    }

  }
}
