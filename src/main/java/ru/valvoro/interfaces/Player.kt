/*
 * A player that also takes ad controller callbacks and holds a multicast set of nullable
 * listeners.
 */
package ru.valvoro.interfaces

import ru.valvoro.core.MulticastDelegate

interface Player: AdControllerDelegate {
    var listeners: MulticastDelegate<PlayerListener?>

    fun setCanPlay(canPlay: Boolean)

    companion object {
    }
}
