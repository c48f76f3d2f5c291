/*
 * Decides, on a repeating Handler schedule, whether the player should show the main stream or a
 * replacement while broadcasting is restricted. startObserveRestrictions posts two runnables. One
 * fetches restriction data on a background thread every refreshPeriod. The other checks the
 * current restriction against the viewer's country every APPLY_PERIOD (500 ms) and asks the
 * listener to switch streams. The current moment is the stream timestamp reported through
 * setStreamTimeStamp, advanced by elapsed real time, or the fetched data's own timestamp until a
 * stream time arrives. stopObserveRestrictions removes both runnables; with no repository, each
 * runnable runs once and does not reschedule itself.
 */
package ru.welsavia.channelone.tv1player.player

import android.os.Handler
import android.os.SystemClock

import ru.welsavia.channelone.tv1player.player.model.GeoInfo
import ru.welsavia.channelone.tv1player.player.model.Restriction
import ru.welsavia.channelone.tv1player.player.model.RestrictionData
import ru.welsavia.channelone.tv1player.player.model.mapper.RestrictionDataMapper
import ru.welsavia.channelone.tv1player.util.Loggi
import ru.welsavia.channelone.tv1player.util.RestrictionsRepository

class RestrictionsResolver(
    private val restrictionsListener: RestrictionsListener,
    private val refreshPeriod: Long,
    private val restrictionsRepository: RestrictionsRepository?,
    private val geoInfo: GeoInfo
) : RestrictionResolverApi {

    /**
     * The no-argument Handler binds to the looper of the thread that constructs this object, so
     * both runnables and all listener calls run on that thread.
     */
    private val handler: Handler = Handler()
    /**
     * Keeps repeated start calls from posting the runnables twice.
     */
    private var isRestrictionUpdateStarted: Boolean = false
    private var streamTimeStamp: Long = NOT_VALID_TIMESTAMP
    /**
     * The elapsedRealtime value taken when streamTimeStamp was stored; it is used to move that
     * timestamp forward.
     */
    private var streamTimeReceivedAt: Long = 0L
    /**
     * Starts out empty, so the apply check switches back to the main video until the first fetch
     * completes.
     */
    private var restrictionData: RestrictionData = RestrictionData.createEmptyRestrictionData()

    /**
     * получаем рестрикшен с сервера
     */
    private val restrictionUpdateSchedule = object : Runnable {
        // The fetch runs on a new thread so the handler's thread is not blocked. The next run is
        // scheduled as soon as the thread starts, whatever time the fetch takes.
        override fun run() {
            if (restrictionsRepository != null) {
                Thread(Runnable {
                    restrictionData = RestrictionDataMapper.mapApiResultToRestriction(restrictionsRepository.restrictionsResult())
                    Loggi.d(restrictionData.toString())
                }).start()
                handler.postDelayed(this, refreshPeriod)
            }
        }
    }

    /**
     * определяем, нужно ли запустить заглушку
     */
    private val restrictionApplySchedule = object : Runnable {
        // Switching happens only on a state change: a restriction starts only from STARTED and
        // stops only from RESTRICTION, so repeated ticks in the same situation do nothing.
        override fun run() {
            val streamType = streamOrReplacement(restrictionData)
            if (restrictionData.isEmptyRestriction() || streamType != StreamType.REPLACEMENT) {
                stopRestrictionIfNeed()
            } else {
                startRestrictionIfNeed()
            }
            if (restrictionsRepository != null) {
                handler.postDelayed(this, APPLY_PERIOD)
            }
        }
    }

    override fun startObserveRestrictions() {
        Loggi.w("Try to start restrictions observe.")
        // A second call while observation is running is a no-op.
        if (!isRestrictionUpdateStarted) {
            handler.post(restrictionUpdateSchedule)
            handler.post(restrictionApplySchedule)
            isRestrictionUpdateStarted = true
        }
    }

    override fun stopObserveRestrictions() {
        Loggi.w("Try to stop restrictions observe.")
        if (isRestrictionUpdateStarted) {
            // Only pending posts are removed; a fetch thread that has already started still
            // finishes and replaces restrictionData.
            handler.removeCallbacks(restrictionUpdateSchedule)
            handler.removeCallbacks(restrictionApplySchedule)
            isRestrictionUpdateStarted = false
        }
    }

    override fun setStreamTimeStamp(currentTimestamp: Long) {
        // The replacement's own timeline says nothing of the schedule; only the main video's time is kept.
        if (restrictionsListener.playerState == VideoPlayer.State.RESTRICTION) return
        streamTimeStamp = currentTimestamp
        streamTimeReceivedAt = SystemClock.elapsedRealtime()
    }

    /**
     * With no active restriction the main video plays. Otherwise the checks run in order, and the
     * first one that matches decides. A forbidden country wins even if it is also in the allowed
     * list. Example: allowed [X], forbidden [], country Y gives REPLACEMENT through the final
     * else, because the allowed list is not empty and Y is not in it.
     */
    private fun streamOrReplacement(restrictionData: RestrictionData): StreamType {
        val restriction = findCurrentRestriction(restrictionData) ?: return StreamType.MAIN_VIDEO

        val countriesAllowedIsEmpty = restriction.allowedCountries.isEmpty()
        val countriesForbiddenIsEmpty = restriction.forbiddenCountries.isEmpty()
        val countriesIsEmpty = countriesAllowedIsEmpty && countriesForbiddenIsEmpty
        val geoInfoInCountryForbidden = restriction.forbiddenCountries.contains(geoInfo.country)
        val geoInfoInCountryAllowed =
            restriction.allowedCountries.contains(geoInfo.country) && !geoInfoInCountryForbidden
        val allowedIsEmptyAndGeoInfoNotInForbidden =
            restriction.allowedCountries.isEmpty() && !geoInfoInCountryForbidden

        return when {
            !restriction.broadcastingAllowed -> StreamType.REPLACEMENT
            countriesIsEmpty -> StreamType.MAIN_VIDEO
            allowedIsEmptyAndGeoInfoNotInForbidden -> StreamType.MAIN_VIDEO
            geoInfoInCountryForbidden -> StreamType.REPLACEMENT
            geoInfoInCountryAllowed -> StreamType.MAIN_VIDEO
            else -> StreamType.REPLACEMENT
        }
    }

    private fun findCurrentRestriction(restrictionData: RestrictionData): Restriction? {
        // The main video's last reported time, moved on by the time since, decides; the fetch time
        // only until the stream reports one.
        val now = if (streamTimeStamp != NOT_VALID_TIMESTAMP) {
            // Example: timestamp 1000 stored at elapsed time 5000; at elapsed time 5500, now is
            // 1500.
            streamTimeStamp + (SystemClock.elapsedRealtime() - streamTimeReceivedAt)
        } else restrictionData.currentTimestamp
        // Both bounds are exclusive, and the first match in list order wins. With begin 100 and
        // end 200, now 150 matches, but 100 and 200 do not.
        return restrictionData.restrictions.find {
            it.beginTs < now && now < it.endTs
        }
    }

    private fun startRestrictionIfNeed() {
        if (restrictionsListener.playerState == VideoPlayer.State.STARTED) {
            restrictionsListener.startRestriction()
        }
    }

    private fun stopRestrictionIfNeed() {
        if (restrictionsListener.playerState == VideoPlayer.State.RESTRICTION) {
            restrictionsListener.startMainVideo()
        }
    }

    private enum class StreamType {
        MAIN_VIDEO,
        REPLACEMENT
    }

    companion object {
        /**
         * Sentinel meaning that no stream time has been reported yet.
         */
        private val NOT_VALID_TIMESTAMP: Long = -1
        /**
         * Milliseconds between apply checks, as taken by postDelayed.
         */
        private val APPLY_PERIOD: Long = 500
    }

}
