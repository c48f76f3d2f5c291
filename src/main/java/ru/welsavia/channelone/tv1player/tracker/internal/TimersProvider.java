/*
 * Supplies the current player's timer counts and clears the single timer identified by a Mustache
 * value.
 */
package ru.welsavia.channelone.tv1player.tracker.internal;

import ru.welsavia.channelone.tv1player.tracker.internal.model.TimerCountsContainer;
import ru.welsavia.channelone.tv1player.url.Mustache;

interface TimersProvider {
    TimerCountsContainer getCurrentPlayerTimers();

    void clearTimer(Mustache mustache);
}
