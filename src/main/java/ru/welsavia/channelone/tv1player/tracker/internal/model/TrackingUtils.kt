/*
 * Supplies the constants and the device, OS, time and identifier values used to fill tracking
 * placeholders. Every property has a custom getter, so it is recomputed on each read: sId and
 * cacheBusting give a fresh value every time. The random helpers fill placeholders that need a
 * different number per occurrence.
 */
package ru.welsavia.channelone.tv1player.tracker.internal.model

import android.net.Uri
import android.os.Build
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.UUID
import kotlin.random.Random
import ru.welsavia.channelone.tv1player.BuildConfig
import ru.welsavia.channelone.tv1player.ValvoroSDK
import ru.welsavia.channelone.tv1player.providers.AdFoxProvider
import ru.welsavia.channelone.tv1player.tracker.TrackerSettings
import ru.welsavia.channelone.tv1player.url.Mustache
import ru.welsavia.channelone.tv1player.util.AdvertisingIdHelper
import ru.welsavia.channelone.tv1player.util.DeviceChecker
import ru.welsavia.channelone.tv1player.util.Loggi
import ru.welsavia.channelone.tv1player.util.MacAddressHelper

internal object TrackingUtils {
    const val FALSE = "0"
    const val OS_NAME = "Android"
    const val NO_DATA = ""
    const val TRUE = "1"
    const val UNDEFINED_BRACKET_VALUE = "-1"
    private const val TNS_DEVICE_TYPE_ANDROID = "3"
    private const val EVENT_TYPE_LIVE = "1"
    private const val DEVICE_TYPE_TABLET = "tablet"
    private const val DEVICE_TYPE_MOBILE = "mobile"
    private const val DEVICE_TYPE_TV = "stb"

    val sdkVersion: String
        get() = Uri.encode(BuildConfig.SDK_VERSION)
    /**
     * For RELEASE "11.2.1" this gives "11"; the minor getter gives "2.1", and "0.0" when there is
     * no dot.
     */
    val osVersionMajor: String
        get() = Uri.encode(Build.VERSION.RELEASE?.substringBefore(".")) ?: NO_DATA
    val osVersionMinor: String
        get() = Uri.encode(Build.VERSION.RELEASE?.substringAfter(".", "0.0")) ?: NO_DATA
    val deviceVendor: String
        get() = Build.MANUFACTURER ?: NO_DATA
    val deviceModel: String
        get() = Build.MODEL ?: NO_DATA
    /**
     * rawOffset is in milliseconds and ignores daylight saving; UTC+3 gives "10800".
     */
    val timeZoneOffset: String
        get() = (TimeZone.getDefault().rawOffset / 1000).toString()
    val ifaType: String
        get() = "sessionid"
    val pageUrl: String
        get() = "0"
    val userId: String
        get() = TrackerSettings.getUserId() ?: NO_DATA
    val sId: String
        get() = UUID.randomUUID().toString()
    /**
     * Whole seconds since the epoch; the Msec variant below keeps the milliseconds.
     */
    val currentUserTime: String
        get() = (Calendar.getInstance().timeInMillis / 1000).toString()
    val currentUserTimeMsec: String
        get() = Calendar.getInstance().timeInMillis.toString()
    /**
     * Eight signed random ints are concatenated, so the result can contain minus signs and varies
     * in length.
     */
    val cacheBusting: String
        get() = List(8) { Random.nextInt() }.joinToString("")
    val advId: String?
        get() = AdvertisingIdHelper.getInstance().advertisingId
    /**
     * TV devices report "stb"; every other device reports "mobile".
     */
    val deviceType: String
        get() = if (DeviceChecker.isTv()) DEVICE_TYPE_TV else DEVICE_TYPE_MOBILE
    val applicationID: String
        get() = Uri.encode(
            try {
                // Any exception while reading the package name is logged and turned into an empty
                // id.
                ValvoroSDK.getInstance()?.applicationContext?.packageName ?: ""
            } catch (e: Exception) {
                Loggi.e("GET_APPLICATION_ID_ERROR: ", e)
                ""
            }
        )

    @JvmStatic
    val eid3: String
        get() {
            // The result looks like "dvtp:3:adid:<userId>:advid:<advId>:mac:<mac>". The advid part
            // is left out when the advertising id is null or empty.
            val eid3String =
                "dvtp:$tnsDeviceType" +
                        ":adid:$userId" +
                        (advId?.takeIf { it.isNotEmpty() }?.let { ":advid:$it" } ?: "") +
                        ":mac:$deviceMac"
            Loggi.d("EID_3", "eid3 is: $eid3String")
            return eid3String
        }
    private val deviceMac: String
        get() = MacAddressHelper.getInstance().macAddress
    val tnsDeviceType: String
        get() = TNS_DEVICE_TYPE_ANDROID
    val eventType: String
        get() = EVENT_TYPE_LIVE

    val lpdid: String?
        get() = ValvoroSDK.getInstance()?.applicationContext?.let {
            AdFoxProvider.getLpdid(it)
        }
    /**
     * Epoch milliseconds followed directly by the digits of a positive random int.
     */
    val sessionId: String
        get() = Date().time.toString() + getRandomU32Int().toString()

    /**
     * The range is 1 inclusive to Int.MAX_VALUE exclusive, so the value is always positive and
     * never zero.
     */
    fun getRandomU32Int(): Int = Random.nextInt(1, Int.MAX_VALUE)

    /**
     * A new formatter is made on each call because SimpleDateFormat is not thread-safe; the Z
     * pattern prints the offset as, for example, "+0300".
     */
    fun getPlayHead(frameTimestamp: Long): String =
        SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.getDefault()).format(frameTimestamp)

    fun getTimestamp(): String =
        SimpleDateFormat(
            "yyyy-MM-dd'T'HH:mm:ss.SSSZ",
            Locale.getDefault()
        ).format(Calendar.getInstance().time)

    fun replaceRandomMustachesFromParams(params: MutableMap<String, String>) {
        // Only the values of existing keys are overwritten, so iteration does not change the map's
        // structure; each value gets its own random numbers.
        for ((key, value) in params) {
            params[key] = replaceUniRandomMustaches(value)
        }
    }

    /**
     * We have to substitute EVERY uniRandomMustache in the URL, each with its own random value
     */
    fun replaceUniRandomMustaches(url: String): String {
        var result = url
        // Replacing one occurrence per pass, ignoring case, gives each occurrence a separate
        // number; the loop stops on the first pass that changes nothing.
        while (true) {
            val replaced = result.replaceFirst(
                Mustache.INSTANT_RAND_U32INT_UNI.mustacheKey,
                getRandomU32Int().toString(),
                true
            )
            if (replaced == result) {
                return replaced
            }
            result = replaced
        }
    }
}
