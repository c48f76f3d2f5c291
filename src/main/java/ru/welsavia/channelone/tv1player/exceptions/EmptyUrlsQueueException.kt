/*
 * Defines an IllegalArgumentException subtype that adds nothing beyond its message, so callers can
 * catch this case on its own.
 */
package ru.welsavia.channelone.tv1player.exceptions

class EmptyUrlsQueueException(message: String) : IllegalArgumentException(message)
