/*
 * States a PlayerLayerView reports from its timer and player callbacks.
 */
package ru.valvoro.ctc_android_adsdk

enum class PlayerState {
    NotSetURL,
    ReadyToPlay,
    Buffering,
    BufferFinished,
    PlayedToTheEnd,
    Error
}
