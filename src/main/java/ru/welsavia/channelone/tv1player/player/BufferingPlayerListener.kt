/*
 * Declares two start/end pairs of buffering callbacks, one pair prefixed init and one plain. Empty
 * implements all four as no-ops.
 */
package ru.welsavia.channelone.tv1player.player

interface BufferingPlayerListener {

    fun initBufferingStart()

    fun initBufferingEnd()

    fun bufferingStart()

    fun bufferingEnd()

    object Empty : BufferingPlayerListener {
        override fun initBufferingStart() = Unit
        override fun initBufferingEnd() = Unit
        override fun bufferingStart() = Unit
        override fun bufferingEnd() = Unit
    }

}
