/*
 * Forwards the mute flag fixed at construction to the listener's onMute each time it is invoked.
 */
package ru.welsavia.channelone.tv1player.player

internal class MuteCallback(private val fragment: ValvoroTVPlayerFragment,
                            private val mute : Boolean) : () -> Unit {
    override fun invoke() {
        fragment.mValvoroTVPlayerListener.onMute(mute)
    }
}
