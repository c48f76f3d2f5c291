/*
 * Callbacks for playback stages; playerPlayed passes the time from start as a Double.
 */
package ru.valvoro.interfaces

interface PlayerListener {
    fun playerWillStartPlaying()

    fun playerPlayed(timeFromStart: Double)

    fun playerWillPause()

    fun playerWillContinue()

    fun playerDidEndPlaying()
}
