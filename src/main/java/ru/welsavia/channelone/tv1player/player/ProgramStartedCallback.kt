/*
 * Runs when an EPG program begins: it shows the program's title on the live panel and passes its
 * client form to the EPG listener.
 */
package ru.welsavia.channelone.tv1player.player

import ru.welsavia.channelone.tv1player.epg.model.Program

class ProgramStartedCallback(
    private val fragment: ValvoroTVPlayerFragment,
    private val program: Program
) : () -> Unit {
    override fun invoke() = fragment.run {
        liveStreamVideoPanel.setProgramTitle(program.title)
        epgListener.newProgramStarted(program.toClientProgram())
    }
}
