/*
 * Static platform settings shared app-wide, starting as an empty URL, zero and 60.
 */
package ru.ag.a24htv.Data;

// настройки платформы
public abstract class PlatformConfiguration {
    public static String catchupBlackoutMattressUrl = "";
    public static int catchupBlackoutSafeArea = 0;
    public static int playbackStatReportInterval = 60;
}
