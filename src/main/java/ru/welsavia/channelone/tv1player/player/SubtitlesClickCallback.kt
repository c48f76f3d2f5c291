/*
 * When invoked, forwards a subtitles-button click to the fragment's listener with no arguments.
 */
package ru.welsavia.channelone.tv1player.player

internal class SubtitlesClickCallback(private val fragment : ValvoroTVPlayerFragment) : () -> Unit {
    override fun invoke() {
        fragment.mValvoroTVPlayerListener.onSubtitlesButtonClick()
    }
}
