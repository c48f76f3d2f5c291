/*
 * Only notifies the listener's onQualityClick and, unlike ShowQualityControlCallback, does not
 * open a selection dialog.
 */
package ru.welsavia.channelone.tv1player.player

internal class QualityClickCallback(private val fragment : ValvoroTVPlayerFragment) : () -> Unit {
    override fun invoke() {
        fragment.mValvoroTVPlayerListener.onQualityClick()
    }
}
