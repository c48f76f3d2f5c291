/*
 * Callback run when a new guide program starts; Empty is a shared implementation that ignores
 * every notification.
 */
package ru.welsavia.channelone.tv1player.epg

import ru.welsavia.channelone.tv1player.epg.model.ClientProgram

interface EpgListener {
    fun newProgramStarted(program: ClientProgram)

    object Empty: EpgListener {
        override fun newProgramStarted(program: ClientProgram) {
            // No-op
        }
    }
}
