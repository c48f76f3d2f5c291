/*
 * Drives two independent periodic callbacks, heartbeat and heartbeatTns, on the given tracker
 * through one Handler. Each start posts a self-rescheduling Runnable, and each stop removes only
 * that Runnable, so one loop can stop without touching the other. The Handler is created with no
 * looper argument, so the callbacks run on the looper of the thread that constructs this object.
 */
package ru.welsavia.channelone.tv1player.tracker.internal

import android.os.Handler
import ru.welsavia.channelone.tv1player.tracker.internal.model.TrackingInfo
import ru.welsavia.channelone.tv1player.util.Loggi

internal class HeartbeatTracker(private val valvoroStatisticTrackers: ValvoroStatisticTracker? = null) {
    private val heartbeatHandler: Handler = Handler()
    /**
     * A missing tracker, missing tracking info or the NOT_VALID_VALUE marker all fall back to
     * 30000 ms.
     */
    private val heartbeatInterval = if (valvoroStatisticTrackers?.trackingInfo?.heartbeatPeriodMs == TrackingInfo.NOT_VALID_VALUE) {
        DEFAULT_HEARTBEAT_INTERVAL
    } else {
        valvoroStatisticTrackers?.trackingInfo?.heartbeatPeriodMs ?: DEFAULT_HEARTBEAT_INTERVAL
    }

    private val heartbeatTask: Runnable = object : Runnable {
        override fun run() {
            // With no tracker the task neither reports nor reschedules, so the loop ends after its
            // first run.
            if (valvoroStatisticTrackers != null) {
                valvoroStatisticTrackers.heartbeat()
                heartbeatHandler.postDelayed(this, heartbeatInterval)
            }
        }
    }
    private var isHeartbeatTrackerStarted = false
    private val heartbeatTnsInterval =
        if (valvoroStatisticTrackers?.trackingInfo?.heartbeatTnsPeriodMs == TrackingInfo.NOT_VALID_VALUE) {
            DEFAULT_HEARTBEAT_INTERVAL
        } else {
            valvoroStatisticTrackers?.trackingInfo?.heartbeatTnsPeriodMs ?: DEFAULT_HEARTBEAT_INTERVAL
        }

    private val heartbeatTnsTask: Runnable = object : Runnable {
        override fun run() {
            if (valvoroStatisticTrackers != null) {
                valvoroStatisticTrackers.heartbeatTns()
                heartbeatHandler.postDelayed(this, heartbeatTnsInterval)
            }
        }
    }
    private var isTnsHeartbeatTrackerStarted = false

    fun startHeartbeat() {
        Loggi.d(HEARTBEAT_TAG, "try to start heartbeat")

        if (!isHeartbeatTrackerStarted) {
            // post returns false if the looper is exiting, which leaves the flag false so a later
            // start can try again.
            isHeartbeatTrackerStarted = heartbeatHandler.post(heartbeatTask)
        }
    }

    fun stopHeartbeat() {
        Loggi.d(HEARTBEAT_TAG, "try to stop heartbeat")

        heartbeatHandler.removeCallbacks(heartbeatTask)
        isHeartbeatTrackerStarted = false
    }

    fun startHeartbeatTns() {
        Loggi.d(HEARTBEAT_TNS_TAG, "try to start heartbeat tns")
        if (!isTnsHeartbeatTrackerStarted) {
            isTnsHeartbeatTrackerStarted = heartbeatHandler.post(heartbeatTnsTask)
        }
    }

    fun stopHeartbeatTns() {
        Loggi.d(HEARTBEAT_TNS_TAG, "try to stop heartbeat tns")
        heartbeatHandler.removeCallbacks(heartbeatTnsTask)
        isTnsHeartbeatTrackerStarted = false
    }

    fun stopHeartbeats() {
        stopHeartbeat()
        stopHeartbeatTns()
    }

    fun sendSingleHeartbeatTns() {
        // Removing and reposting the TNS task makes heartbeatTns fire right away and restarts its
        // period from now; the loop then keeps running.
        stopHeartbeatTns()
        startHeartbeatTns()
    }

    companion object {
        const val HEARTBEAT_TAG = "HEARTBEAT"
        const val HEARTBEAT_TNS_TAG = "HEARTBEAT_TNS"
        const val DEFAULT_HEARTBEAT_INTERVAL = 30 * 1000L
    }
}
