/*
 * Holds one static flag that starts false. setTvModeEnabled writes it, and both isTVModeEnabled
 * and isTv return it unchanged, so the two readers always agree.
 */
package ru.welsavia.channelone.tv1player.util;

/**
 * Whether the player runs as a TV player: set from the player configuration, read by the views
 * and the tracker.
 */
public class DeviceChecker {

    private static boolean isTvModeEnabled = false;

    public static void setTvModeEnabled(boolean enabled) {
        isTvModeEnabled = enabled;
    }

    public static boolean isTVModeEnabled() {
        return isTvModeEnabled;
    }

    public static boolean isTv() {
        return isTvModeEnabled;
    }
}
