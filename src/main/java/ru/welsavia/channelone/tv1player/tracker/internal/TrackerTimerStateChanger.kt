/*
 * Callbacks the player makes as its state changes, so the tracker can start or stop its timers.
 * onBuffering covers both entering and leaving buffering.
 */
package ru.welsavia.channelone.tv1player.tracker.internal

/**
 * The player's states that start and stop the tracker's timers.
 */
interface TrackerTimerStateChanger {
    fun onBuffering(isBuffering: Boolean)
    fun onInitialBuffering()
    fun onPlayerInitBeforeStreamStart()
    fun onAdStarted()
    fun onPaused()
    fun onMainContentStarted()
    fun onBlackoutStarted()
    fun onClear()
    fun onGoToBackground()
    fun onResume()
    fun release()
}
