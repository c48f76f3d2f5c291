/*
 * Callback interface for failed requests, reporting either an HTTP error code or a response parse
 * failure with the URL and cause, both possibly null; Empty ignores both.
 */
package ru.welsavia.channelone.tv1player.api

interface SecondaryApiErrorListener {
    fun onRequestHttpErrorCode(httpErrorCode: Int, apiUrl: String?, e: Throwable?)

    fun onParseResponseError(apiUrl: String?, e: Throwable?)

    object Empty : SecondaryApiErrorListener {
        override fun onRequestHttpErrorCode(
            httpErrorCode: Int,
            apiUrl: String?,
            e: Throwable?
        ) {
        }

        override fun onParseResponseError(apiUrl: String?, e: Throwable?) {}
    }
}
