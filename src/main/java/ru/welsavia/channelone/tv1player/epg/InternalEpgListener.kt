/*
 * Callback run when a new, non-empty program becomes current; Empty ignores it.
 */
package ru.welsavia.channelone.tv1player.epg

import ru.welsavia.channelone.tv1player.epg.model.Program

interface InternalEpgListener {

    fun newProgramStarted(program: Program)

    object Empty : InternalEpgListener {
        override fun newProgramStarted(program: Program) {}
    }
}
