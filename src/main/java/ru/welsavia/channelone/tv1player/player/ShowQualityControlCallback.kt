/*
 * Opens the fragment's quality dialog with null entries dropped and a null list treated as empty,
 * so [null, q] yields [q].
 */
package ru.welsavia.channelone.tv1player.player

import ru.welsavia.channelone.tv1player.entities.Quality

internal class ShowQualityControlCallback(private val fragment: ValvoroTVPlayerFragment, private val qualities: List<Quality?>?): () -> Unit {
    override fun invoke() {
        fragment.showQualitySelectDialog(qualities?.filterNotNull() ?: listOf())
    }
}
