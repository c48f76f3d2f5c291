/*
 * Converts between epoch milliseconds, Date objects and text, and measures elapsed time. Each call
 * builds its own SimpleDateFormat with the ru locale, switched to UTC where the method asks for
 * it. Parse failures are logged and returned as null. The UTC helpers pair UTC_FULL_DATE_FORMAT
 * with the UTC zone, so a string they produce reads back as the same instant.
 */
package ru.welsavia.channelone.tv1player.util

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

internal object TimeUtils {

    private const val DATEFORMAT = "HH:mm:ss"

    /**
     * The Z is quoted, so it is matched as literal text and the zone comes from the formatter's
     * time zone setting.
     */
    const val UTC_FULL_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"

    val LOCALE_RU = Locale("ru")

    private fun getUTCSimpleDateFormat(format: String): SimpleDateFormat {
        return SimpleDateFormat(format, LOCALE_RU).apply { timeZone = TimeZone.getTimeZone("UTC") }
    }

    /**
     * Builds a clock string from a duration, and hours are not wrapped at 24. For example,
     * 3,725,000 ms is 3725 s, giving 01:02:05, while 125,000 ms has zero hours and gives 02:05.
     */
    fun getFormattedTime(milliseconds: Long): String {
        val totalSeconds = milliseconds / 1000
        val seconds = totalSeconds.toInt() % 60
        val minutes = (totalSeconds / 60).toInt() % 60
        val hours = (totalSeconds / 60 / 60).toInt()
        return if (hours > 0) {
            String.format(LOCALE_RU, "%02d:%02d:%02d", hours, minutes, seconds)
        } else {
            String.format(LOCALE_RU, "%02d:%02d", minutes, seconds)
        }
    }

    fun getFormattedDate(milliseconds: Long): String {
        // Formatting in UTC makes a value under one day read as a duration, so 3,725,000 gives
        // 01:02:05.
        val date = Date(milliseconds)
        return getUTCSimpleDateFormat(DATEFORMAT).format(date)
    }

    private fun stringToDate(date: String, format: String, isUtcTimeZone: Boolean): Date? {
        return try {
            SimpleDateFormat(format, LOCALE_RU)
                .apply { if (isUtcTimeZone) timeZone = TimeZone.getTimeZone("UTC") }
                .parse(date.uppercase(Locale.getDefault()))
        } catch (e: ParseException) {
            Loggi.e("String to date parse error: ", e)
            null
        }
    }

    fun dateToString(date: Date?, format: String?, isUtcTimeZone: Boolean): String? {
        return try {
            SimpleDateFormat(format, LOCALE_RU)
                .apply { if (isUtcTimeZone) timeZone = TimeZone.getTimeZone("UTC") }
                .format(date)
        } catch (e: Exception) {
            Loggi.e("Date to string format error: ", e)
            null
        }
    }

    fun fullUtcDateToMills(date: String): String? {
        // Returns epoch milliseconds as a decimal string; for example, an instant one second after
        // the epoch gives 1000. Returns null when parsing fails.
        return stringToDate(date, UTC_FULL_DATE_FORMAT, true)
            ?.run { String.format(LOCALE_RU, "%d", this.time) }
    }

    fun getUTCdatetimeAsDate(): Date? {
        // Formats the current moment as a UTC string, then parses it back with the same pattern
        // and zone. The result is a Date for that instant, or null if the parse fails.
        return stringUTCDateToDate(getUTCdatetimeAsString())
    }

    fun getFormatedDatetimeAsString(date: Date?): String {
        // Unlike getFormattedDate, this formatter keeps the JVM default time zone.
        val formatter = SimpleDateFormat(DATEFORMAT, LOCALE_RU)
        return formatter.format(date)
    }

    private fun getUTCdatetimeAsString(): String {
        val sdf = SimpleDateFormat(UTC_FULL_DATE_FORMAT, LOCALE_RU)
        sdf.timeZone = TimeZone.getTimeZone("UTC")
        return sdf.format(Date())
    }

    private fun stringUTCDateToDate(strDate: String): Date? {
        // This parser uses the UTC zone, so the "Z"-suffixed UTC string is read as UTC.
        val dateFormat = getUTCSimpleDateFormat(UTC_FULL_DATE_FORMAT)
        var date: Date? = null
        try {
            date = dateFormat.parse(strDate)
        } catch (e: ParseException) {
            Loggi.e("DATE_PARSING", e)
        }
        return date
    }

    private fun stringDateToDate(strDate: String): Date? {
        val dateFormat = SimpleDateFormat(DATEFORMAT, LOCALE_RU)
        var date: Date? = null
        try {
            date = dateFormat.parse(strDate)
            val calendar = Calendar.getInstance()
            calendar.time = date
            // shifts the parsed time by three hours
            calendar.add(Calendar.HOUR, 3)
            date = calendar.time
        } catch (e: ParseException) {
            Loggi.e("DATE_PARSING", e)
        }
        return date
    }

    fun Double.msToSeconds(): Double = this / 1000.0

    fun Long.msToSeconds(): Long = this / 1000

    fun Double.secondsToMs(): Double = this * 1000.0

    fun Long.secondsToMs(): Long = this * 1000L

    /**
     * Uses wall-clock time, so a system clock change during payload shifts the result. For
     * example, 1500 ms elapsed returns 1.5. An exception from payload propagates and no time is
     * returned.
     */
    suspend fun measureTimeInSec(payload: suspend () -> Unit): Double {
        val startTime = System.currentTimeMillis()
        payload()
        val endTime = System.currentTimeMillis()
        val timeInMs = (endTime - startTime).toDouble()
        return timeInMs.msToSeconds()
    }
}
