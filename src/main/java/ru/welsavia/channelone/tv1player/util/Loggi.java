/*
 * The static switch and tag are shared by all callers, so setTag and setIsEnabled change every
 * later line. Each level checks isEnabled and writes through android.util.Log. The sub-tag
 * overloads build "subTag: message" and pass it to the one-argument form, so each level checks the
 * switch in one place.
 */
package ru.welsavia.channelone.tv1player.util;

import android.util.Log;

/**
 * The player library's log: every line goes under one tag (the app's name, set by ValvoroSDK),
 * and nothing is written unless logging is enabled. A second argument is a sub-tag put in front
 * of the message, or the error that goes with it.
 */
public final class Loggi {
    /**
     * This tag is used until setTag runs; logging starts disabled, so nothing prints before
     * setIsEnabled(true).
     */
    private static String tag = "Loggi";
    private static boolean isEnabled = false;

    private Loggi() {}

    public static void setTag(String newTag) {
        tag = newTag;
    }

    public static void setIsEnabled(boolean enabled) {
        isEnabled = enabled;
    }

    public static void d(String message) {
        // String.valueOf writes a null message as the text "null".
        if (isEnabled) Log.d(tag, String.valueOf(message));
    }

    public static void d(String subTag, String message) {
        d(subTag + ": " + message);
    }

    public static void i(String message) {
        if (isEnabled) Log.i(tag, String.valueOf(message));
    }

    public static void i(String subTag, String message) {
        i(subTag + ": " + message);
    }

    public static void w(String message) {
        if (isEnabled) Log.w(tag, String.valueOf(message));
    }

    public static void w(String subTag, String message) {
        w(subTag + ": " + message);
    }

    public static void w(String message, Throwable error) {
        if (isEnabled) Log.w(tag, String.valueOf(message), error);
    }

    public static void e(String message) {
        if (isEnabled) Log.e(tag, String.valueOf(message));
    }

    public static void e(String subTag, String message) {
        e(subTag + ": " + message);
    }

    public static void e(String message, Throwable error) {
        if (isEnabled) Log.e(tag, String.valueOf(message), error);
    }
}
