/*
 * Handles an error dialog's positive button: it retries playback first, then notifies the dialog
 * listener if one is set.
 */
package ru.welsavia.channelone.tv1player.player

import ru.welsavia.channelone.tv1player.player.model.ErrorId

class RetryErrorDialogPositive(private val fragment: ValvoroTVPlayerFragment) :
    (ErrorId) -> Unit {
    override fun invoke(error: ErrorId) {
        fragment.run {
            retry()
            dialogButtonListener?.onPositivePressed()
        }
    }
}
