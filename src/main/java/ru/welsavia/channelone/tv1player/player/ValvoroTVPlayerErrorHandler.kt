/*
 * Handles player errors, given as an ErrorId plus an optional individual error code.
 */
package ru.welsavia.channelone.tv1player.player

import ru.welsavia.channelone.tv1player.player.model.ErrorId

interface ValvoroTVPlayerErrorHandler {
    fun handleError(errorId: ErrorId, individualErrorCode: String?)
}
