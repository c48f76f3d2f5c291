/*
 * When invoked, passes true to the listener's advert callback, while the completed callbacks pass
 * false to it.
 */
package ru.welsavia.channelone.tv1player.player

internal class MidRollStartedCallback(private val fragment: ValvoroTVPlayerFragment): () -> Unit {
    override fun invoke() {
        fragment.mValvoroTVPlayerListener.onAdvertValvoroTVPlayer(true)
    }
}
