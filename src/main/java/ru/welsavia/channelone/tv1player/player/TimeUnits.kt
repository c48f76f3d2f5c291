package ru.welsavia.channelone.tv1player.player

/** Milliseconds. */
typealias TimeMs = Long

/** Seconds, with a fraction. */
typealias TimeSeconds = Double
