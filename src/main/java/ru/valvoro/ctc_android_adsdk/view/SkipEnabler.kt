/*
 * Callback that, when invoked, marks the given player item as skippable.
 */
package ru.valvoro.ctc_android_adsdk.view

internal class SkipEnabler(
    private val item: VASTVideoView.PlayerItem
) : () -> Unit {

    override fun invoke() {
        item.setCanSkip(true)
    }

}
