/*
 * Function object that calls the fragment's retry each time it is invoked.
 */
package ru.welsavia.channelone.tv1player.player

private class ValvoroTVPlayerRetryAction(
    private val fragment: ValvoroTVPlayerFragment
) : () -> Unit {
    override fun invoke() {
        fragment.retry()
    }
}
