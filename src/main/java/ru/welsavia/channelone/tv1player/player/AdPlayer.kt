/*
 * Declares requests to show the pre-roll, mid-roll and pause-roll ad slots.
 */
package ru.welsavia.channelone.tv1player.player

interface AdPlayer {

    fun tryShowPreRollSlot()

    fun tryShowMidRollSlot(
        freeTimeForAdSec: Double
    )

    fun tryShowPauseRollSlot()
}
