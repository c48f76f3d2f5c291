/*
 * Reports a main-video failure to the fragment's listener with a fixed message and the MAIN_VIDEO
 * error code.
 */
package ru.welsavia.channelone.tv1player.player

internal class MainVideoPlaybackErrorCallback(private val fragment: ValvoroTVPlayerFragment): () -> Unit {
    override fun invoke() {
        fragment.mValvoroTVPlayerListener.onErrorValvoroTVPlayer(
            "Main Video Playback ErrorType",
            VideoPlayer.ErrorCode.MAIN_VIDEO
        )
    }
}
