/*
 * Reports an ad error to the given listener, passing the item's view cast to AdView.
 */
package ru.valvoro.ctc_android_adsdk.view

import ru.valvoro.interfaces.AdView

internal class VASTViewPlayerItemErrorListener(private val item:VASTView.PlayerItem): ((AdViewListener) -> Unit) {
    override fun invoke(it: AdViewListener) {
        it.onAdError(item.vastView as AdView)
    }
}
