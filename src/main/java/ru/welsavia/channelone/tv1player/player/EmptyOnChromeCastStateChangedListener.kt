/*
 * A listener for cast state changes whose onStateChanged does nothing with the state it gets.
 */
package ru.welsavia.channelone.tv1player.player

class EmptyOnChromeCastStateChangedListener : ValvoroTVPlayer.OnChromeCastStateChangedListener {
    override fun onStateChanged(state: VideoPlayer.State) {

    }
}
