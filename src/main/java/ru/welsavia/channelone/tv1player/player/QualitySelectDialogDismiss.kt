package ru.welsavia.channelone.tv1player.player

/**
 * Stateless single object, since dismissing the dialog requires no action.
 */
object QualitySelectDialogDismiss : () -> Unit {
    // Nothing to do when the dialog is dismissed
    override fun invoke() {
    }

}
