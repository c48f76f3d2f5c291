/*
 * Callback that hits, through the player item, the URL held by a FiveSecondPoint extension; any
 * other Extension type fails the cast.
 */
package ru.valvoro.ctc_android_adsdk.view

import ru.valvoro.models.Extension

internal class FiveSecondHitter(
    private val item: VASTVideoView.PlayerItem,
    private val extension: Extension
)  : () -> Unit {

    override fun invoke() {
        item.hitUrl((extension as Extension.FiveSecondPoint).value)
    }
}
