/*
 * Defines an IllegalArgumentException subtype that also carries an ErrorId, so a handler can read
 * a code as well as the message.
 */
package ru.welsavia.channelone.tv1player.exceptions

import ru.welsavia.channelone.tv1player.player.model.ErrorId

class StreamFormatInfoException(val errorId: ErrorId, message: String) : IllegalArgumentException(message)
