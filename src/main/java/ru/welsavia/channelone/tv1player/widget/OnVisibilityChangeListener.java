/*
 * Callback reporting a change of visibility as a single boolean.
 */
package ru.welsavia.channelone.tv1player.widget;

public interface OnVisibilityChangeListener {
    void onVisibilityChange(boolean isVisible);
}
