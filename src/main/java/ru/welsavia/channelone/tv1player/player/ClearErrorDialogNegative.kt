/*
 * Handles an error dialog's negative button by clearing the tracker. Depending on configuration,
 * it then either closes the activity or hides the welcome progress bar, and notifies the dialog
 * listener if one is set.
 */
package ru.welsavia.channelone.tv1player.player

import ru.welsavia.channelone.tv1player.player.model.ErrorId

class ClearErrorDialogNegative(private val fragment: ValvoroTVPlayerFragment) :
    (ErrorId) -> Unit {
    override fun invoke(error: ErrorId) {
        fragment.run {
            clearTracker()
            if (playerConfiguration.isCloseActivityWhenNegative)
                finishActivityIfExist()
            else
                hideWelcomeProgressBar()
            dialogButtonListener?.onNegativePressed()
        }
    }
}
