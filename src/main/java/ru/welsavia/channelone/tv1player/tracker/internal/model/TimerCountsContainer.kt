/*
 * Holds atomic counters for initialisation, buffering, ad, paused, main-content and blackout time,
 * all starting at zero from createNewContainer. clearTimer maps a placeholder key to its counter
 * and resets it by swapping in a new zeroed atomic rather than setting the old one to zero. Code
 * that kept a reference to the replaced atomic keeps updating a counter this container no longer
 * reads.
 */
package ru.welsavia.channelone.tv1player.tracker.internal.model

import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong
import ru.welsavia.channelone.tv1player.url.Mustache

/**
 * Atomic classes do not override equals, so data-class equality holds only when both containers
 * share the same atomic instances.
 */
internal data class TimerCountsContainer(
    var initBeforeStreamRequest: AtomicLong,
    var initBeforeStreamStart: AtomicLong,
    var bufferingTime: AtomicInteger,
    var adTime: AtomicInteger,
    var pausedTime: AtomicInteger,
    var mainContentTime: AtomicInteger,
    var blackOutTime: AtomicInteger
) {

    companion object {
        @JvmStatic
        fun createNewContainer() : TimerCountsContainer {
            return TimerCountsContainer(
                initBeforeStreamRequest = AtomicLong(0),
                initBeforeStreamStart = AtomicLong(0),
                bufferingTime = AtomicInteger(0),
                adTime = AtomicInteger(0),
                pausedTime = AtomicInteger(0),
                mainContentTime = AtomicInteger(0),
                blackOutTime = AtomicInteger(0)
            )
        }
    }

    /**
     * For example, clearTimer(Mustache.BUFFERING_SEC) gives bufferingTime a new AtomicInteger(0)
     * while the other six counters keep their values; keys with no counter do nothing.
     */
    fun clearTimer(mustache: Mustache) {
        when (mustache) {
            Mustache.INIT_BEFORE_STREAM_OR_AD_REQUEST_MSEC -> {
                initBeforeStreamRequest = AtomicLong(0)
            }
            Mustache.STREAM_OR_AD_INITIAL_BEFFERING_MSEC -> {
                initBeforeStreamStart = AtomicLong(0)
            }
            Mustache.BUFFERING_SEC -> {
                bufferingTime = AtomicInteger(0)
            }
            Mustache.CLIENT_AD_SEC -> {
                adTime = AtomicInteger(0)
            }
            Mustache.PAUSE_SEC -> {
                pausedTime = AtomicInteger(0)
            }
            Mustache.CONTENT_SEC -> {
                mainContentTime = AtomicInteger(0)
            }
            Mustache.BLACKOUT_SEC -> {
                blackOutTime = AtomicInteger(0)
            }
            else -> {
            }
        }
    }
}
