/*
 * Lifecycle hooks for timers: going to background, resuming, and final release.
 */
package ru.welsavia.channelone.tv1player.tracker.internal;

interface TimersLifecycle {
    void onGoToBackground();

    void onResume();

    void release();
}
