/*
 * Callback that, when invoked, enables go-to-by-label on the given player item.
 */
package ru.valvoro.ctc_android_adsdk.view

internal class GoToByLabelEnabler(
    private val item: VASTVideoView.PlayerItem
) : () -> Unit {

    override fun invoke() {
        item.setCanGoToByLabel(true)
    }

}
