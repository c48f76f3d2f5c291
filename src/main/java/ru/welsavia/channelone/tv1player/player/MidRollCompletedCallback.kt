/*
 * When invoked, passes false to the listener's advert callback, as the pre-roll and pause-roll
 * completed callbacks also do.
 */
package ru.welsavia.channelone.tv1player.player

internal class MidRollCompletedCallback(private val fragment: ValvoroTVPlayerFragment): () -> Unit {
    override fun invoke() {
        fragment.mValvoroTVPlayerListener.onAdvertValvoroTVPlayer(false)
    }
}
