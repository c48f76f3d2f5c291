/*
 * Reports the fixed message MidRollError to the fragment's listener under the ADVERT code, which
 * pre-roll and pause-roll errors share.
 */
package ru.welsavia.channelone.tv1player.player

internal class MidRollErrorCallback(private val fragment: ValvoroTVPlayerFragment): () -> Unit {
    override fun invoke() {
        fragment.mValvoroTVPlayerListener.onErrorValvoroTVPlayer(
            "MidRollError",
            VideoPlayer.ErrorCode.ADVERT
        )
    }
}
