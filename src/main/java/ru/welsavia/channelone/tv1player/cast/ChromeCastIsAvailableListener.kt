/*
 * Callback contract that receives an availability flag, plus a shared do-nothing implementation.
 */
package ru.welsavia.channelone.tv1player.cast

interface ChromeCastIsAvailableListener {
    fun onChromeCastIsAvailableListener(isAvailable: Boolean)

    /**
     * Ignores every flag, for callers that must pass a listener.
     */
    object Empty : ChromeCastIsAvailableListener {
        override fun onChromeCastIsAvailableListener(isAvailable: Boolean) {

        }
    }
}
