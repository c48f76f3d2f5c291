/*
 * Reports the fixed message PauseRollError to the fragment's listener under the ADVERT code, as
 * mid-roll and pre-roll errors do.
 */
package ru.welsavia.channelone.tv1player.player

internal class PauseRollErrorCallback(private val fragment: ValvoroTVPlayerFragment) : () -> Unit{
    override fun invoke() {
        fragment.mValvoroTVPlayerListener.onErrorValvoroTVPlayer(
            "PauseRollError",
            VideoPlayer.ErrorCode.ADVERT
        )
    }
}
