/*
 * Defines an IllegalArgumentException subtype that adds nothing beyond its message, so handlers
 * can single out this case by type.
 */
package ru.welsavia.channelone.tv1player.exceptions

class StreamException(message: String) : IllegalArgumentException(message)
