/*
 * Declares callbacks for a cast stream starting and stopping, with Empty as a do-nothing default.
 */
package ru.welsavia.channelone.tv1player.cast

interface ChromeCastStreamListener {
    fun onStreamStart()
    fun onStreamStop()

    object Empty : ChromeCastStreamListener {
        override fun onStreamStart() {}
        override fun onStreamStop() {}
    }
}
