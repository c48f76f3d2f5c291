/*
 * When invoked, calls the listener's paused-advert callback, which takes no arguments and so gets
 * no roll type.
 */
package ru.welsavia.channelone.tv1player.player

internal class MidRollPausedCallback(private val fragment: ValvoroTVPlayerFragment): () -> Unit {
    override fun invoke() {
        fragment.mValvoroTVPlayerListener.onPausedAdvertValvoroTVPlayer()
    }
}
