/*
 * When invoked, asks the fragment to open the url captured at construction in a browser.
 */
package ru.welsavia.channelone.tv1player.player

internal class AdClickedCallback(private val fragment: ValvoroTVPlayerFragment,
                                 private val url: String): () -> Unit {
    override fun invoke() {
        fragment.openBrowser(url)
    }
}
