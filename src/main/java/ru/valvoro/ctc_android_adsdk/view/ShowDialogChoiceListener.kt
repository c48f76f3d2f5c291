/*
 * Handles a boolean dialog choice. True opens the ad through the item using the stored go-to
 * context. False calls the view's onPlay instead.
 */
package ru.valvoro.ctc_android_adsdk.view

import ru.valvoro.ctc_android_adsdk.adSettings.VastViewGoToContext

internal class ShowDialogChoiceListener(
    private val item: VASTVideoView.PlayerItem,
    private val goToContext: VastViewGoToContext,
    private val view: VASTVideoView
) : (Boolean) -> Unit {
    override fun invoke(choice: Boolean) {
        if (choice) {
            item.openAd(goToContext)
        } else {
            view.onPlay()
        }
    }
}
