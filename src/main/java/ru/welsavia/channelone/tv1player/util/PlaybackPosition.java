/*
 * Mutable, serializable pair of a window index and a millisecond position. A value of -1 in either
 * field marks it as empty. getEmptyPlaybackPosition and clearPosition both produce that state.
 */
package ru.welsavia.channelone.tv1player.util;

import java.io.Serializable;

public final class PlaybackPosition implements Serializable {

    private int windowIndex;
    private long positionMs;

    public PlaybackPosition(int windowIndex, long positionMs) {
        this.windowIndex = windowIndex;
        this.positionMs = positionMs;
    }

    public int getWindowIndex() {
        return windowIndex;
    }

    public void setWindowIndex(int windowIndex) {
        this.windowIndex = windowIndex;
    }

    public long getPositionMs() {
        return positionMs;
    }

    public void setPositionMs(long positionMs) {
        this.positionMs = positionMs;
    }

    /**
     * The subtraction is not clamped. For example, 999 minus 1000 gives -1, which isEmpty then
     * reports as empty, while 500 minus 1000 gives -500, which does not count as empty.
     */
    public void subtractPosition(long difference) {
        positionMs -= difference;
    }

    public void clearPosition() {
        positionMs = -1;
        windowIndex = -1;
    }

    public void setPlaybackPosition(int index, long positionMs) {
        windowIndex = index;
        this.positionMs = positionMs;
    }

    public boolean isEmpty() {
        // True if either field is -1, so a valid index with a cleared position still counts as
        // empty.
        return positionMs == -1 || windowIndex == -1;
    }

    @Override
    public String toString() {
        return "PlaybackPosition{" +
                "windowIndex=" + windowIndex +
                ", positionMs=" + positionMs +
                '}';
    }

    public static PlaybackPosition getEmptyPlaybackPosition() {
        return new PlaybackPosition(-1, -1);
    }
}
