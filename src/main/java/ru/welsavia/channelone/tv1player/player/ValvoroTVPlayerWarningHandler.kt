/*
 * Single-method contract for reacting to a player warning identified by WarningId.
 */
package ru.welsavia.channelone.tv1player.player

import ru.welsavia.channelone.tv1player.player.model.WarningId

interface ValvoroTVPlayerWarningHandler {

    fun handleWarning(warningId: WarningId)
}
