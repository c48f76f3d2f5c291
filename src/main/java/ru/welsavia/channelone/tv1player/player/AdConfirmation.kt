/*
 * Ad confirmation step that always answers its callback synchronously with true.
 */
package ru.welsavia.channelone.tv1player.player

internal val adConfirmation: (callback: (Boolean) -> Unit) -> Unit = { callback ->
    callback(true)
}
