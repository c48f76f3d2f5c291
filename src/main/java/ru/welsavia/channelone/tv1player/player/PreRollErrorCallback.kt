/*
 * Reports the fixed message PreRollError to the fragment's listener under the ADVERT code, as the
 * other roll errors do.
 */
package ru.welsavia.channelone.tv1player.player

internal class PreRollErrorCallback(private val fragment: ValvoroTVPlayerFragment) : () -> Unit{
    override fun invoke() {
        fragment.mValvoroTVPlayerListener.onErrorValvoroTVPlayer(
            "PreRollError",
            VideoPlayer.ErrorCode.ADVERT
        )
    }

}
