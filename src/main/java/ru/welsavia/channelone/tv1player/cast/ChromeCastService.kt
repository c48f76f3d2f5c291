/*
 * Finds Cast devices on the local network and runs one streaming session to the receiver app
 * described by cafSender. startDiscovery loops in the background: it restarts discovery, waits,
 * reads the found devices keyed by name, and reports the list on the main thread only when the set
 * of names changes. devices and isAvailableDevices read the last stored list. startStream
 * connects, launches the receiver, sends the start request, then polls until the app stops
 * running, updating isStreaming and calling onStarted and onStopped on the main thread. stop
 * cancels both loops and stops discovery.
 */
package ru.welsavia.channelone.tv1player.cast

import su.litvak.chromecast.api.v2.ChromeCast
import su.litvak.chromecast.api.v2.ChromeCasts
import java.net.InetAddress
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import ru.welsavia.channelone.tv1player.api.entries.CafSender
import ru.welsavia.channelone.tv1player.util.Loggi

class ChromeCastService(
    val cafSender: CafSender?
) : CoroutineScope {

    companion object {
        /**
         * Times in milliseconds: each discovery round waits 5 s for replies and then 10 s before
         * the next, so one round takes about 15 s plus the discovery calls.
         */
        private const val SEARCH_DEVICES_TIMEOUT = 5000L
        private const val REPEAT_SEARCH_TIMEOUT = 10000L
        private const val CHECK_TV_APP_IS_RUNNING_TIMEOUT = 5000L
    }

    /**
     * Parent of every coroutine launched here; stop never cancels it, so discovery and streaming
     * can be started again afterwards.
     */
    private val job = Job()

    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job

    private var chromeCastDiscoveryJob: Job? = null
    private var chromeCastStreamJob: Job? = null
    private var onDeviceListChangedListener: ((devices: List<ChromeCast>) -> Unit)? = null

    /**
     * Keyed by device name, so two devices reporting the same name keep only one entry, the last
     * one returned by the library.
     */
    private var devicesList: HashMap<String, ChromeCast> = hashMapOf()

    var isStreaming = false
        private set

    fun startDiscovery(deviceIpAddress: InetAddress) {
        chromeCastDiscoveryJob = launch(Dispatchers.IO) {
            while (isActive) {
                try {
                    ChromeCasts.restartDiscovery(deviceIpAddress)

                    delay(SEARCH_DEVICES_TIMEOUT)

                    val newDevices = ChromeCasts.get()
                        .associateByTo(HashMap<String, ChromeCast>()) { it.name }

                    // Notify only when the set of device names has changed
                    if (newDevices.keys != devicesList.keys) {
                        devicesList = newDevices
                        withContext(Dispatchers.Main) { onDeviceListChangedListener?.invoke(devicesList.values.map { it }) }
                    }
                } catch (e: Exception) {
                    Loggi.e("CHROMECAST_EXCEPTION", e)
                }
                delay(REPEAT_SEARCH_TIMEOUT)
            }
        }
    }

    fun startStream(
        chromeCast: ChromeCast,
        onStarted: () -> Unit,
        onStopped: () -> Unit
    ) {
        if (cafSender == null) return
        chromeCastStreamJob = launch(Dispatchers.IO) {
            var started = false
            try {
                chromeCast.connect()

                // onStarted fires before the app is launched, so a failure in launchApp or send
                // still reaches the catch with started set and leads to onStopped.
                withContext(Dispatchers.Main) { onStarted() }
                started = true

                chromeCast.launchApp(cafSender.receiverId)

                val start = cafSender.commands.start
                chromeCast.send(
                    cafSender.receiverNamespace,
                    CastRequest(
                        start.action,
                        start.receiverConfigUrl
                    )
                )

                isStreaming = true

                // Poll until the receiver app is no longer running on the device
                while (checkAppIsRunning(chromeCast)) {
                    // Polls every 5 s; a check that throws counts as not running and ends the
                    // session through the normal stop path.
                    delay(CHECK_TV_APP_IS_RUNNING_TIMEOUT)
                }

                isStreaming = false
                chromeCastStreamJob = null
                // Cleared before onStopped so that an exception thrown from that call cannot make
                // the catch call onStopped a second time.
                started = false
                withContext(Dispatchers.Main) { onStopped() }
            } catch (e: Exception) {
                // When an exception reaches here after onStarted, onStopped is called too,
                // unless the job was cancelled.
                Loggi.e("CHROMECAST_EXCEPTION", e)
                if (started && e !is CancellationException) {
                    isStreaming = false
                    chromeCastStreamJob = null
                    withContext(Dispatchers.Main) { onStopped() }
                }
            }
        }
    }

    val isAvailableDevices: Boolean
        get() = devicesList.isNotEmpty()

    fun onDeviceListChanged(listener: (devices: List<ChromeCast>) -> Unit) {
        onDeviceListChangedListener = listener
    }

    val devices: List<ChromeCast>
        get() = devicesList.values.map { it }

    private fun checkAppIsRunning(chromeCast: ChromeCast): Boolean {
        // Without a sender there is no receiver id to look for, so the session counts as ended.
        val cafSender = cafSender ?: return false
        return try {
            // When nothing is running, the device status is not queried.
            if (chromeCast.runningApp == null) {
                false
            } else {
                chromeCast.status.applications.any { it.id == cafSender.receiverId }
            }
        } catch (e: Exception) {
            Loggi.e("CHROMECAST_EXCEPTION", e)
            false
        }
    }

    fun stop() {
        isStreaming = false
        chromeCastDiscoveryJob?.cancel()
        chromeCastStreamJob?.cancel()
        // Stopping discovery runs off the main thread, like the discovery calls in startDiscovery.
        launch(Dispatchers.IO) { ChromeCasts.stopDiscovery() }
    }
}
