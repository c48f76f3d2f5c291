/*
 * Counts the time spent in each playback state by running one self-rescheduling counter task per
 * state on a main-looper Handler. Player events map to a TimerState through setCurrentTask, which
 * cancels whatever is queued and schedules the task for the new state, so only one counter
 * advances at a time. Buffering is a temporary state: the state before it is remembered and
 * restored when buffering ends. Going to background cancels ticking without changing the state,
 * and onResume restarts the task for the saved state.
 */
package ru.welsavia.channelone.tv1player.tracker.internal

import android.os.Handler
import android.os.Looper
import ru.welsavia.channelone.tv1player.tracker.internal.model.TimerCountsContainer
import ru.welsavia.channelone.tv1player.tracker.internal.model.TimerState
import ru.welsavia.channelone.tv1player.url.Mustache
import ru.welsavia.channelone.tv1player.util.Loggi

internal class TimeCountsResolver : TrackerTimerStateChanger, TimersProvider {
    /**
     * getCurrentPlayerTimers and clearTimer work on this same object, so readers see and reset the
     * live counters while they are still being incremented.
     */
    var countsContainer = TimerCountsContainer.createNewContainer()

    private var timerState: TimerState = TimerState.CREATED
    private var beforeBufferingState: TimerState = TimerState.CREATED // State restored when buffering ends
    private val timersHandler = Handler(Looper.getMainLooper())

    override fun onBuffering(isBuffering: Boolean) {
        // Ending buffering re-enters the saved state. Because timerState is then BUFFERING, that
        // counts as a change and restarts the saved state's task.
        if (isBuffering) setCurrentTask(TimerState.BUFFERING) else setCurrentTask(beforeBufferingState)
    }

    override fun onInitialBuffering() {
        setCurrentTask(TimerState.BUFFERING)
    }

    override fun onPlayerInitBeforeStreamStart() {
        setCurrentTask(TimerState.INIT_BEFORE_STREAM_START)
    }

    override fun onAdStarted() {
        setCurrentTask(TimerState.AD)
    }

    override fun onPaused() {
        setCurrentTask(TimerState.PAUSED)
    }

    override fun onMainContentStarted() {
        setCurrentTask(TimerState.MAIN_CONTENT)
    }

    override fun onBlackoutStarted() {
        setCurrentTask(TimerState.BLACKOUT)
    }

    override fun onClear() {
        setCurrentTask(TimerState.NULL)
    }

    override fun onGoToBackground() {
        Loggi.d(SUBTAG, "Player is coming to background, stop all timers")
        // timerState is kept, so onResume can restart the same counter.
        timersHandler.removeCallbacksAndMessages(null)
    }

    override fun onResume() {
        resumeCurrentTask()
    }

    override fun release() {
        Loggi.d(SUBTAG, "Release timers")
        timersHandler.removeCallbacksAndMessages(null)
    }

    override fun getCurrentPlayerTimers(): TimerCountsContainer = countsContainer

    override fun clearTimer(timerType: Mustache) {
        countsContainer.clearTimer(timerType)
    }

    private fun setCurrentTask(state: TimerState) {
        val task: Runnable = getCurrentTask(state)

        // Entering BUFFERING updates timerState but not beforeBufferingState, while any other new
        // state updates both. Example: MAIN_CONTENT, then onBuffering(true), then
        // onBuffering(false) counts buffering seconds and then resumes counting main content
        // seconds.
        val isStateChanged = timerState != state && state != TimerState.BUFFERING
        val isStateBufferingChanged = timerState != state && state == TimerState.BUFFERING

        if (isStateChanged) {
            timersHandler.removeCallbacksAndMessages(null)
            Loggi.d(SUBTAG, "Timer state set to $state")

            // Init timers start after 1 ms, all other timers after 1 second
            val initialDelayMillis = if (
                state == TimerState.INIT_BEFORE_STREAM_START ||
                state == TimerState.INIT_BEFORE_STREAM_REQUEST
            ) {
                TIMER_TICK_INTERVAL_MSEC
            } else {
                TIMER_TICK_INTERVAL_SEC
            }
            // The lambda runs on the main looper, and there the delayed first tick is queued. By
            // then removeCallbacksAndMessages above has already dropped the previous state's task.
            timersHandler.post { timersHandler.postDelayed(task, initialDelayMillis) }
            timerState = state
            beforeBufferingState = state
        } else if (isStateBufferingChanged) {
            timersHandler.removeCallbacksAndMessages(null)
            Loggi.d(SUBTAG, "Timer state set to $state")
            timersHandler.post { timersHandler.postDelayed(task, TIMER_TICK_INTERVAL_SEC) }
            timerState = state
        } else {
            Loggi.d(SUBTAG, "Timer state is $state already")
        }
    }

    private fun resumeCurrentTask() {
        val task: Runnable = getCurrentTask(timerState)

        Loggi.d(SUBTAG, "Timer state resumed to $timerState")
        timersHandler.post {
            timersHandler.removeCallbacksAndMessages(null)
            // Resuming always waits one second for the first tick, even for the init states, whose
            // later ticks come every 1 ms.
            timersHandler.postDelayed(task, TIMER_TICK_INTERVAL_SEC)
        }
    }

    private fun getCurrentTask(state: TimerState): Runnable {
        return when (state) {
            // CREATED and NULL get one-shot Runnables that only log and never reschedule, so no
            // counter advances in these states.
            TimerState.CREATED -> Runnable { Loggi.d(SUBTAG, "State is CREATED, do nothing") }
            TimerState.INIT_BEFORE_STREAM_REQUEST -> initBeforeStreamRequest
            TimerState.INIT_BEFORE_STREAM_START -> initBeforeStreamStart
            TimerState.BUFFERING -> bufferingTimerTask
            TimerState.AD -> adTimeTask
            TimerState.PAUSED -> pauseTimerTask
            TimerState.MAIN_CONTENT -> mainContentTimerTask
            TimerState.BLACKOUT -> blackoutTimerTask
            TimerState.NULL -> Runnable { Loggi.d(SUBTAG, "State is NULL, stop all timers") }
        }
    }

    private val initBeforeStreamRequest = object : Runnable {
        override fun run() {
            countsContainer.initBeforeStreamRequest.incrementAndGet()
            // This task ticks every 1 ms, so this counter roughly counts milliseconds, while the
            // tasks that reschedule after 1000 ms count seconds.
            timersHandler.postDelayed(this, TIMER_TICK_INTERVAL_MSEC)
        }
    }

    private val initBeforeStreamStart = object : Runnable {
        override fun run() {
            countsContainer.initBeforeStreamStart.incrementAndGet()
            timersHandler.postDelayed(this, TIMER_TICK_INTERVAL_MSEC)
        }
    }

    private val bufferingTimerTask = object : Runnable {
        override fun run() {
            countsContainer.bufferingTime.incrementAndGet()
            timersHandler.postDelayed(this, TIMER_TICK_INTERVAL_SEC)
        }
    }

    private val adTimeTask = object : Runnable {
        override fun run() {
            countsContainer.adTime.incrementAndGet()
            timersHandler.postDelayed(this, TIMER_TICK_INTERVAL_SEC)
        }
    }

    private val pauseTimerTask = object : Runnable {
        override fun run() {
            countsContainer.pausedTime.incrementAndGet()
            timersHandler.postDelayed(this, TIMER_TICK_INTERVAL_SEC)
        }
    }

    private val mainContentTimerTask = object : Runnable {
        override fun run() {
            countsContainer.mainContentTime.incrementAndGet()
            timersHandler.postDelayed(this, TIMER_TICK_INTERVAL_SEC)
        }
    }

    private val blackoutTimerTask = object : Runnable {
        override fun run() {
            countsContainer.blackOutTime.incrementAndGet()
            timersHandler.postDelayed(this, TIMER_TICK_INTERVAL_SEC)
        }
    }

    /**
     * Properties initialize in source order, so this block must stay below the task fields;
     * otherwise getCurrentTask would hand back a task that is not yet assigned. It puts a new
     * resolver straight into INIT_BEFORE_STREAM_REQUEST, and nowhere else in this class is that
     * state set.
     */
    init {
        setCurrentTask(TimerState.INIT_BEFORE_STREAM_REQUEST)
    }

    companion object {
        private const val SUBTAG = "TRACKER_TIMER"
        private const val TIMER_TICK_INTERVAL_MSEC = 1L
        private const val TIMER_TICK_INTERVAL_SEC = 1000L
    }
}
