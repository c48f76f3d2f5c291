/*
 * An exception that carries a status code and takes a readable message chosen from that code.
 */
package ru.welsavia.channelone.tv1player.util

class HttpRequestException(val code: Int) : Exception(
    when (code) {
        404 -> {
            "Host not found"
        }
        504 -> {
            "Request timeout"
        }
        else -> {
            "Http response has error $code"
        }
    }
)
