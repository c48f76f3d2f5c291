/*
 * Callback for failed guide API calls that keeps unparseable responses apart from HTTP error
 * codes.
 */
package ru.welsavia.channelone.tv1player.epg

interface EpgApiListener {
    fun onEpgApiParseResponseError(apiUrl: String?, e: Throwable?)
    fun onEpgApiRequestHttpErrorCode(httpErrorCode: Int, apiUrl: String?, e: Throwable?)
}
