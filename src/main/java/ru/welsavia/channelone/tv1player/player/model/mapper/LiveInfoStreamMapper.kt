/*
 * Turns the API's live stream list, session and advert response into one LiveStreamInfo. map needs
 * a non-null stream list and builds the HLS, MPDP and MPD url lists through the same steps: drop
 * null entries, append the session token with addToken, then resolve mustache placeholders. If all
 * three lists come out empty, map throws. Ad slots are gathered separately for pre-, mid- and
 * pause-roll from both the positioned ad entries and the plain url lists. Server deltas are
 * multiplied by 1000, and the assembled object is logged before it is returned.
 */
package ru.welsavia.channelone.tv1player.player.model.mapper

import ru.welsavia.channelone.tv1player.api.entries.AdvertStream
import ru.welsavia.channelone.tv1player.api.entries.LiveStreamList
import ru.welsavia.channelone.tv1player.api.entries.LiveStreamSession
import ru.welsavia.channelone.tv1player.api.mappers.toAdObject
import ru.welsavia.channelone.tv1player.api.model.AdObject
import ru.welsavia.channelone.tv1player.exceptions.EmptyUrlsQueueException
import ru.welsavia.channelone.tv1player.exceptions.StreamFormatInfoException
import ru.welsavia.channelone.tv1player.player.model.ErrorId
import ru.welsavia.channelone.tv1player.player.model.LiveStreamInfo
import ru.welsavia.channelone.tv1player.player.model.StreamUrl
import ru.welsavia.channelone.tv1player.tracker.internal.model.ApiMustacheResolver
import ru.welsavia.channelone.tv1player.util.Loggi
import ru.welsavia.channelone.tv1player.util.StringUtils

internal object LiveInfoStreamMapper {

    @JvmStatic
    fun map(
        session: LiveStreamSession?,
        liveStreamList: LiveStreamList?,
        advertStream: AdvertStream?,
        apiMustacheResolver: ApiMustacheResolver?
    ): LiveStreamInfo {
        val hlsSession: String?
        var hlsTimestampDelta = 0L
        // Each delta stays 0 when the stream list leaves the matching field null.
        var dashTimestampDelta = 0L
        var hlsTimeZoneDelta = 0L
        var geo = ""
        var country = ""

        // Only the stream list is required; a null session just means urls are built without a
        // token, and a null advert stream gives empty ad lists.
        if (liveStreamList == null)
            throw StreamFormatInfoException(
                ErrorId.API1EM,
                "Empty live stream list"
            )

        hlsSession = session?.session

        // Each protocol list keeps the source order, and each StreamUrl pairs the raw url with its
        // tokenized, resolved form.
        val hlsUrls = processHlsPlayList(liveStreamList, hlsSession, apiMustacheResolver)
        val mpdpUrls = processMpdpPlayList(liveStreamList, hlsSession, apiMustacheResolver)
        val mpdUrls = processMpdPlayList(liveStreamList, hlsSession, apiMustacheResolver)

        // The check runs after null entries are dropped, so a list such as hls = [null] counts as
        // empty here.
        if (hlsUrls.isEmpty() && mpdpUrls.isEmpty() && mpdUrls.isEmpty()) {
            throw EmptyUrlsQueueException("Config is have no stream url")
        }

        // Geo and country fall back to the empty strings set above when the list omits them.
        geo = liveStreamList.geo ?: geo
        country = liveStreamList.country ?: country

        val preRollUrls =
            processPreRollUrl(advertStream)
        val midRollUrls =
            processMidRollUrl(advertStream)
        val pauseRollUrls =
            processPauseRollUrl(advertStream)

        // For example, an hlsTimeStampDelta of 3 becomes 3000.
        if (liveStreamList.hlsTimeStampDelta != null)
            hlsTimestampDelta = liveStreamList.hlsTimeStampDelta!!.toLong() * 1000

        if (liveStreamList.dashTimeStampDelta != null)
            dashTimestampDelta = liveStreamList.dashTimeStampDelta!!.toLong() * 1000

        // The client timezone delta is stored as hlsTimeZoneDelta, using the same scaling.
        if (liveStreamList.clientTimezoneDelta != null)
            hlsTimeZoneDelta = liveStreamList.clientTimezoneDelta!!.toLong() * 1000

        // Arguments are positional and must follow the LiveStreamInfo constructor: country before
        // geo, mpd before mpdp, and pause-roll before mid-roll.
        val liveStreamInfo =
            LiveStreamInfo(
                country,
                geo,
                hlsUrls,
                mpdUrls,
                mpdpUrls,
                preRollUrls,
                pauseRollUrls,
                midRollUrls,
                hlsTimestampDelta,
                dashTimestampDelta,
                hlsTimeZoneDelta
            )

        Loggi.w(liveStreamInfo.toString())

        return liveStreamInfo
    }

    /**
     * A null hls list is treated as empty, and null entries are skipped.
     */
    private fun processHlsPlayList(
        liveStreamList: LiveStreamList,
        session: String?,
        apiMustacheResolver: ApiMustacheResolver?
    ): List<StreamUrl> {

        val playList = liveStreamList.hls ?: ArrayList()
        val hlsStreamUrls = ArrayList<StreamUrl>()
        val hlsPlayList = playList.mapNotNull { it }

        for (url in hlsPlayList) {
            val urlWithToken = addToken(url, session)
            val mustacheResolvedUrl =
                StringUtils.replaceMustachesInUrl(urlWithToken, apiMustacheResolver)
            hlsStreamUrls.add(StreamUrl(url, mustacheResolvedUrl))
        }

        return hlsStreamUrls
    }

    private fun processMpdpPlayList(
        liveStreamList: LiveStreamList,
        session: String?,
        apiMustacheResolver: ApiMustacheResolver?
    ): List<StreamUrl> {
        val mpdpStreamUrls = ArrayList<StreamUrl>()
        // The returned list is mpdpStreamUrls followed by mpdpStreamUrlsWrite; only the second
        // list is filled here, in playlist order.
        val mpdpStreamUrlsWrite = ArrayList<StreamUrl>()

        val playList = liveStreamList.mpdp ?: ArrayList()
        val mpdpPlayList = playList.mapNotNull { it }
        for (url in mpdpPlayList) {
            val urlWithToken = addToken(url, session)
            val mustacheResolvedUrl =
                StringUtils.replaceMustachesInUrl(urlWithToken, apiMustacheResolver)
            mpdpStreamUrlsWrite.add(StreamUrl(url, mustacheResolvedUrl))
        }

        return mpdpStreamUrls + mpdpStreamUrlsWrite
    }

    /**
     * Works the same way as the MPDP step, but reads the mpd field and returns mpdStreamUrls
     * followed by the filled mpdStreamUrlsWrite.
     */
    private fun processMpdPlayList(
        liveStreamList: LiveStreamList,
        session: String?,
        apiMustacheResolver: ApiMustacheResolver?
    ): List<StreamUrl> {
        val mpdStreamUrls = ArrayList<StreamUrl>()
        val mpdStreamUrlsWrite = ArrayList<StreamUrl>()

        val playList = liveStreamList.mpd ?: ArrayList()
        val mpdPlayList = playList.mapNotNull { it }

        for (url in mpdPlayList) {
            val urlWithToken = addToken(url, session)
            val mustacheResolvedUrl =
                StringUtils.replaceMustachesInUrl(urlWithToken, apiMustacheResolver)
            mpdStreamUrlsWrite.add(StreamUrl(url, mustacheResolvedUrl))
        }

        return mpdStreamUrls + mpdStreamUrlsWrite
    }

    // Appends the session token to the url as the "s" query parameter.
    private fun addToken(url: String?, token: String?): String {
        // With no token, the url is returned unchanged after a warning is logged; a null url
        // becomes an empty string.
        if (token.isNullOrEmpty()) {
            Loggi.w("SESSION", "Hls session value is null or empty")
            return url ?: ""
        }

        // With a token present, an empty or null url still yields an empty string rather than a
        // bare "?s=" query.
        if (url.isNullOrEmpty()) {
            return ""
        }

        // For example, token "t" turns "a.m3u8?x=1" into "a.m3u8?x=1&s=t" and turns "a.m3u8" into
        // "a.m3u8?s=t".
        return if (url.contains("?")) "$url&s=$token"
        else "$url?s=$token"
    }

    /**
     * Uses only adPositions entries whose type is "ad_position" and whose position is "preroll".
     * Their ads go through toAdObject, and null results are dropped. The adList preRollUrl strings
     * are then appended, each wrapped in AdObject.Modern, so positioned ads come first.
     */
    private fun processPreRollUrl(streamBody: AdvertStream?): List<AdObject> {
        val entries = streamBody?.adPositions?.filterNotNull()?.filter { it.type == "ad_position" } ?: emptyList()
        val entryObjects = entries.filter { it.position == "preroll" }
            .flatMap { entry -> entry.ads.mapNotNull { it?.toAdObject() } }
        val oldPreRollUrl = streamBody?.adList?.preRollUrl?.filterNotNull() ?: emptyList()
        return entryObjects + oldPreRollUrl.map { AdObject.Modern(it) }
    }

    /**
     * Follows the same rules as pre-roll, matching position "pauseroll" and appending adList
     * pauseRollUrl entries after the positioned ads.
     */
    private fun processPauseRollUrl(streamBody: AdvertStream?): List<AdObject> {
        val entries = streamBody?.adPositions?.filterNotNull()?.filter { it.type == "ad_position" } ?: emptyList()
        val entryObjects = entries.filter { it.position == "pauseroll" }
            .flatMap { entry -> entry.ads.mapNotNull { it?.toAdObject() } }
        val oldPauseRoll = streamBody?.adList?.pauseRollUrl?.filterNotNull() ?: emptyList()
        return entryObjects + oldPauseRoll.map { AdObject.Modern(it) }
    }

    /**
     * Follows the same rules as pre-roll, matching position "midroll" and appending adList
     * midRollUrl entries after the positioned ads.
     */
    private fun processMidRollUrl(streamBody: AdvertStream?): List<AdObject> {
        val entries = streamBody?.adPositions?.filterNotNull()?.filter { it.type == "ad_position" } ?: emptyList()
        val entryObjects = entries.filter { it.position == "midroll" }
            .flatMap { entry -> entry.ads.mapNotNull { it?.toAdObject() } }
        val oldMidRoll = streamBody?.adList?.midRollUrl?.filterNotNull() ?: emptyList()
        return entryObjects + oldMidRoll.map { AdObject.Modern(it) }
    }

}
