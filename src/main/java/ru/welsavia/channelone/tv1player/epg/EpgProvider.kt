/*
 * Polls an EPG endpoint on a background coroutine and keeps the program airing now, plus its ads,
 * TVIS entries and tracking, up to date. The outer loop fetches the response every
 * epgApiRequestRepeatMs, records how far the local clock is from the server's Date header, reports
 * HTTP and JSON failures to the API listener, and restarts an inner refresh loop. The refresh loop
 * re-reads the latest stored response every epgRefreshRepeatMs, maps it, finds the program
 * covering the server-adjusted time and updates the exposed fields. Polling starts as soon as the
 * object is built and stops only through releaseEpgProvider.
 */
package ru.welsavia.channelone.tv1player.epg

import com.google.gson.stream.MalformedJsonException
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import ru.welsavia.channelone.tv1player.api.EpgApi
import ru.welsavia.channelone.tv1player.api.RetrofitSimpleClient
import ru.welsavia.channelone.tv1player.api.entries.AdPositionEntry
import ru.welsavia.channelone.tv1player.api.entries.Tracking
import ru.welsavia.channelone.tv1player.api.entries.TvisEntry
import ru.welsavia.channelone.tv1player.entities.EpgProgramData
import ru.welsavia.channelone.tv1player.epg.mapper.EpgMapper
import ru.welsavia.channelone.tv1player.epg.model.ClientProgram
import ru.welsavia.channelone.tv1player.epg.model.Epg
import ru.welsavia.channelone.tv1player.epg.model.EpgInitialData
import ru.welsavia.channelone.tv1player.epg.model.EpgResponse
import ru.welsavia.channelone.tv1player.epg.model.Program
import ru.welsavia.channelone.tv1player.util.HttpRequestException
import ru.welsavia.channelone.tv1player.util.Loggi
import ru.welsavia.channelone.tv1player.util.TimeUtils
import ru.welsavia.channelone.tv1player.util.awaitResponse

class EpgProvider(
    private val epgInitialData: EpgInitialData,
    var epgListener: InternalEpgListener,
    private val epgApiListener: EpgApiListener,
) {

    companion object {
        private const val DATE_HEADER_NAME = "date"
        /**
         * 10 * 1000 ms is 10 seconds, and the API period below is 300 seconds.
         */
        const val DEFAULT_EPG_REFRESH_PERIOD = 10 * 1000L
        const val DEFAULT_API_REFRESH_PERIOD = 300 * 1000L
    }

    private var currentProgram: Program? = null

    /**
     * Before any program has matched, callers get the empty placeholder rather than null.
     */
    fun getCurrentProgram(): Program = currentProgram ?: Program.emptyProgram()

    val currentClientProgram: ClientProgram
        get() = getCurrentProgram().toClientProgram()

    var currentAd: List<AdPositionEntry>? = null
        private set

    var currentTvis: List<TvisEntry>? = null
        private set

    var currentTracking: Tracking? = null
        private set

    private val getJob = GlobalScope.launch(Dispatchers.IO) {
        coroutineScope {
            // With no URL the coroutine finishes at once, so no refresh loop starts and the
            // exposed fields stay null.
            if (epgInitialData.url.isEmpty()) return@coroutineScope

            while (isActive) {
                try {
                    val epgCall =
                        RetrofitSimpleClient.getClient().create(EpgApi::class.java)
                            .getEpg(epgInitialData.url)

                    val epgResponse = epgCall.awaitResponse()

                    Loggi.d("EPG_GET task completed")
                    val epgResponseTime = Date().time
                    // A poll that throws never reaches this assignment, so the refresh loop keeps
                    // working from the last good response.
                    this@EpgProvider.epgResponse = epgResponse.body()
                    // Offset between the local clock and the server clock taken from the response header
                    val serverDate = epgResponse.headers().getDate(DATE_HEADER_NAME) ?: Date()
                    // If the local clock reads 1,000,500 ms and the header says 1,000,000 ms, the
                    // shift is 500, and a later local 1,010,500 becomes server time 1,010,000 in
                    // the refresh loop.
                    timestampShift = epgResponseTime - serverDate.time

                } catch (e: HttpRequestException) {
                    Loggi.w("Epg response has http error")
                    epgApiListener.onEpgApiRequestHttpErrorCode(
                        e.code,
                        epgInitialData.url,
                        e
                    )
                } catch (e: MalformedJsonException) {
                    Loggi.w("Epg response parse error. ${e.message}")
                    epgApiListener.onEpgApiParseResponseError(epgInitialData.url, e)
                } catch (e: Exception) {
                    Loggi.w("Epg is unavailable", e)
                }

                // Each poll replaces the refresh loop so only one runs; it is restarted even after
                // a failed poll. It runs as a child of this job, so a release also cancels it.
                refreshJob?.cancel()
                refreshJob = launch {
                    refreshEpgData()
                }

                // The wait runs after every attempt, successful or not, so failures are retried at
                // the same rate.
                delay(epgInitialData.epgApiRequestRepeatMs)
            }
        }
    }

    private var refreshJob: Job? = null
    private var epgResponse: EpgResponse? = null
    private var timestampShift: Long = 0

    private suspend fun refreshEpgData() {
        coroutineScope {
            while (isActive) {
                // Until the first successful poll there is nothing to map, and the loop only
                // waits.
                epgResponse?.let {

                    if (it.programmes == null) {
                        Loggi.w("Epg response is empty")
                        // Skipping here leaves the current program, ads, TVIS entries and tracking
                        // at their previous values.
                        return@let
                    }

                    val epgProgramsData =
                        it.programmes.map { programApiEntry ->
                            EpgMapper.mapProgram(programApiEntry, it.id)
                        }
                    val epgPrograms = epgProgramsData.map { programData -> programData.program }
                    val epgData = EpgMapper.map(it, epgPrograms)

                    // The local time is moved onto the server's clock so program boundaries are
                    // judged against server time.
                    val timestamp = Date().time - timestampShift
                    Loggi.d("EPG_TIMESTAMP $timestamp")

                    val newCurrentProgram = findCurrentProgram(epgData.epg, timestamp)
                    // The listener fires only when the matched program changes to a non-empty one,
                    // so in a gap between programs the last program stays current and no event is
                    // sent.
                    if (currentProgram != newCurrentProgram) {
                        if (!newCurrentProgram.isEmptyProgram()) {
                            currentProgram = newCurrentProgram
                            epgListener.newProgramStarted(currentProgram!!)
                        }
                    }

                    // These lookups take newCurrentProgram, not currentProgram, so during a gap
                    // they search for the empty placeholder and fall back to the response-level
                    // values when no entry equals it.
                    currentAd =
                        findActualAds(epgData.adPositions, epgProgramsData, newCurrentProgram)
                    currentTvis =
                        findActualTvisServer(epgData.tvisEntries, epgProgramsData, newCurrentProgram)

                    currentTracking =
                        findActualTracking(epgData.tracking, epgProgramsData, newCurrentProgram)

                    Loggi.d("EPG_REFRESH task completed")
                }
                delay(epgInitialData.epgRefreshRepeatMs)
            }

        }
    }

    fun releaseEpgProvider() {
        Loggi.d("Release epg provider")
        // The refresh loop is a child of this job, so cancelling it alone would also stop
        // refreshing.
        getJob.cancel()
        refreshJob?.cancel()
    }

    /**
     * Bounds are strict and the first match wins: for a period from 100 to 200, a timestamp
     * converted to 150 matches, while 100 and 200 do not.
     */
    private fun findCurrentProgram(epg: Epg, timestamp: Long): Program {
        val program = epg.programs.firstOrNull {
            it.period.startTime < with(TimeUtils) { timestamp.msToSeconds() } && it.period.engTime > with(TimeUtils) {
                timestamp.msToSeconds()
            }
        }
        return program ?: Program.emptyProgram()
    }

    /**
     * The matching program's own ad positions take priority, and the response-level list is used
     * when no program data matches or its list is null.
     */
    private fun findActualAds(
        epgAd: List<AdPositionEntry>?,
        epgProgramsData: List<EpgProgramData>,
        currentProgram: Program?,
    ): List<AdPositionEntry>? {
        if (currentProgram == null) return epgAd
        return epgProgramsData.firstOrNull { it.program == currentProgram }?.adPositions ?: epgAd
    }

    /**
     * Follows the same per-program-first rule as the ad lookup.
     */
    private fun findActualTvisServer(
        tvisEntries: List<TvisEntry>?,
        epgProgramsData: List<EpgProgramData>,
        currentProgram: Program?,
    ): List<TvisEntry>? {
        if (currentProgram == null) return tvisEntries
        return epgProgramsData.firstOrNull { it.program == currentProgram }?.tvisEntries
            ?: tvisEntries
    }

    /**
     * Follows the same per-program-first rule for tracking.
     */
    private fun findActualTracking(
        tracking: Tracking?,
        epgProgramsData: List<EpgProgramData>,
        currentProgram: Program?,
    ): Tracking? {
        if (currentProgram == null) return tracking
        return epgProgramsData.firstOrNull { it.program == currentProgram }?.tracking ?: tracking
    }

}
