/*
 * Picks the broadcast orbit for playback and reports that orbit and its stream data to
 * StreamDataCallback. setUpCurrentOrbit takes one of three paths: it queries the timezone API and
 * matches the answer against the configured orbits, picks the orbit listing the client-selected
 * timezone, or falls back to default stream data built from the player configuration. Pending
 * timezone calls are kept in activeCalls so that cancelActiveCall can stop them, and a cancelled
 * call sends nothing. HTTP errors and JSON parse failures are also reported to
 * SecondaryApiErrorListener.
 */
package ru.welsavia.channelone.tv1player.api

import com.google.gson.stream.MalformedJsonException

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit

import ru.welsavia.channelone.tv1player.api.entries.TimezoneApiResult
import ru.welsavia.channelone.tv1player.api.entries.TimezoneResponse
import ru.welsavia.channelone.tv1player.api.mappers.OrbitTrackingInfoMapper
import ru.welsavia.channelone.tv1player.api.model.Orbit
import ru.welsavia.channelone.tv1player.api.model.OrbitTrackingData
import ru.welsavia.channelone.tv1player.player.LiveStreamApiDataSourceMapper
import ru.welsavia.channelone.tv1player.player.PlayerConfiguration
import ru.welsavia.channelone.tv1player.player.model.OrbitInfo
import ru.welsavia.channelone.tv1player.player.model.mapper.OrbitInfoMapper
import ru.welsavia.channelone.tv1player.util.HttpRequestException
import ru.welsavia.channelone.tv1player.util.Loggi

class OrbitInfoProvider(
    private val retrofit: Retrofit,
    private val playerConfiguration: PlayerConfiguration,
    private val streamDataCallback: StreamDataCallback,
    private val secondaryApiErrorListener: SecondaryApiErrorListener
) {

    /**
     * Each call removes itself here from its own callback; cancelActiveCall cancels the entries
     * but does not clear the list.
     */
    private val activeCalls = ArrayList<Call<TimezoneApiResult>>()

    fun cancelActiveCall() {
        for (call in activeCalls) call.cancel()
    }

    fun setUpCurrentOrbit() {
        getTimezone()
    }

    private fun getTimezone() {
        val isOrbitConfigurationValid =
            isOrbitConfigurationValid()
        // The API path needs both a non-empty API URL and non-empty orbits, and applies only when
        // the client picked no timezone.
        val useTimezoneApi = isOrbitConfigurationValid && playerConfiguration.clientSelectedTimezone == null
        // Requires a client timezone and permission to change region; a selected timezone without
        // that permission falls through to the default branch.
        val useOrbits = playerConfiguration.clientSelectedTimezone != null &&
                playerConfiguration.getAbilityToChangeTargetRegionInPartnerApp()
        if (useTimezoneApi) {
            val timezoneApi = retrofit.create(TimezoneApi::class.java)
            // A null URL falls back to the default stream data without making a request.
            val url = playerConfiguration.getTimezoneApiUrl() ?: run {
                sendDefaultStreamData()
                return
            }
            val timezoneCall = timezoneApi.getTimezone(url)
            activeCalls.add(timezoneCall)
            timezoneCall.enqueue(object : Callback<TimezoneApiResult> {
                override fun onResponse(
                    call: Call<TimezoneApiResult>,
                    response: Response<TimezoneApiResult>
                ) {
                    activeCalls.remove(call)
                    // A non-2xx response is reported with its code, and then the default data is
                    // sent.
                    if (!response.isSuccessful) {
                        Loggi.w("TIMEZONE_API_ERROR response is not valid", url)
                        secondaryApiErrorListener.onRequestHttpErrorCode(
                            response.code(),
                            url,
                            HttpRequestException(response.code())
                        )
                        sendDefaultStreamData()
                        return
                    }
                    // A missing body or result also leads to the default data.
                    val item = response.body()?.result ?: run {
                        sendDefaultStreamData()
                        return
                    }
                    if (item.hasData()) {
                        val orbit = findCurrentOrbit(item)
                        sendOrbit(orbit)
                    } else {
                        sendDefaultStreamData()
                    }
                }

                override fun onFailure(call: Call<TimezoneApiResult>, throwable: Throwable) {
                    activeCalls.remove(call)
                    // Parse errors are reported, but they still fall through to the default data
                    // unless the call was cancelled.
                    if (throwable is MalformedJsonException) {
                        Loggi.e("TIMEZONE_API_ERROR data parse error", throwable)
                        secondaryApiErrorListener.onParseResponseError(url, throwable)
                    }
                    // A cancelled call sends nothing, so cancelling leaves the callback without
                    // data from this request.
                    if (call.isCanceled) {
                        Loggi.w("Timezone call is cancelled.")
                    } else {
                        sendDefaultStreamData()
                    }
                }
            })
        } else if (useOrbits) {
            // Takes the first orbit whose timezones contain the selected one; if none matches,
            // sendOrbit falls back to the default data. The non-null assertion holds because
            // useOrbits required a non-null timezone.
            val targetOrbit = playerConfiguration.orbits.find { orbit ->
                playerConfiguration.clientSelectedTimezone!! in orbit.timezones
            }

            sendOrbit(targetOrbit)
        } else {
            sendDefaultStreamData()
        }
    }

    /**
     * Both senders report the selected orbit first, then the stream data and tracking info.
     */
    private fun sendCustomStreamData(currentOrbit: Orbit) {
        val liveStreamApiDataSource =
            LiveStreamApiDataSourceMapper.mapFromOrbit(playerConfiguration, currentOrbit)
        val trackingOrbitInfo = OrbitTrackingInfoMapper.map(currentOrbit)
        val orbitInfo = OrbitInfoMapper.map(currentOrbit)
        streamDataCallback.sendSelectedOrbit(orbitInfo)
        streamDataCallback.collectStreamData(liveStreamApiDataSource, trackingOrbitInfo)
    }

    private fun sendDefaultStreamData() {
        val liveStreamApiDataSource =
            LiveStreamApiDataSourceMapper.mapFromPlayerConfig(playerConfiguration)
        // The default path uses the configured default timezone and empty tracking data.
        val orbitInfo = OrbitInfo.createOrbitInfoFromTimeZone(playerConfiguration.getDefaultTimezone())
        val trackingOrbitInfo = OrbitTrackingData.createEmptyOrbitTrackingData()
        streamDataCallback.sendSelectedOrbit(orbitInfo)
        streamDataCallback.collectStreamData(liveStreamApiDataSource, trackingOrbitInfo)
    }

    /**
     * Matches by priority: geo name ID first, then region ISO code, then timezone. For example, if
     * no orbit contains the geo ID but one contains the region code, that orbit wins even when
     * another orbit lists the timezone.
     */
    private fun findCurrentOrbit(timezoneResponse: TimezoneResponse?): Orbit? =
        if (timezoneResponse == null) {
            null
        } else {
            with(playerConfiguration.orbits) {
                find { orbit ->
                    timezoneResponse.geoNameId in orbit.geoNameIds
                } ?: find { orbit ->
                    timezoneResponse.regionIsoCode in orbit.regionIsoCode
                } ?: find { orbit ->
                    timezoneResponse.timezone in orbit.timezones
                }
            }
        }

    private fun sendOrbit(currentOrbit: Orbit?) {
        if (currentOrbit == null) {
            sendDefaultStreamData()
        } else {
            sendCustomStreamData(currentOrbit)
        }
    }

    private fun isOrbitConfigurationValid(): Boolean =
        (!playerConfiguration.getTimezoneApiUrl().isNullOrEmpty()
                && !playerConfiguration.orbits.isNullOrEmpty())


}
