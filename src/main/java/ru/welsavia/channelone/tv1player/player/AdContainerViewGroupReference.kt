/*
 * Gives a bound reference to the player's ad container, read afresh on each get().
 */
package ru.welsavia.channelone.tv1player.player

import android.view.ViewGroup
import kotlin.reflect.KProperty0

internal fun adContainerViewGroupReference(player: ModernValvoroTVPlayer): KProperty0<ViewGroup?> =
    player::adContainerViewGroup
