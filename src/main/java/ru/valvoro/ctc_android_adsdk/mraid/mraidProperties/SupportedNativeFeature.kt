/*
 * Sealed set of native features, each carrying the name string it is reported under. The private
 * constructor allows only the nested subclasses in this file to extend it.
 */
package ru.valvoro.ctc_android_adsdk.mraid.mraidProperties

sealed class SupportedNativeFeature private constructor(val mraidName: String)
{
    class Location(mraidName: String = "location"): SupportedNativeFeature(mraidName)
    class Vpaid(mraidName: String = "vpaid"): SupportedNativeFeature(mraidName)
    class Phone(mraidName: String = "tel"): SupportedNativeFeature(mraidName)
    class Sms(mraidName: String = "sms"): SupportedNativeFeature(mraidName)
    /**
     * Unlike most features, this one needs a callback that takes Any; its mraidName default can
     * still be overridden.
     */
    class Calendar(mraidName: String = "calendar", val cv: (Any) -> Unit): SupportedNativeFeature(mraidName)
    class StorePicture(mraidName: String = "storePicture", val method: (Any) -> Unit): SupportedNativeFeature(mraidName)
    class InlineVideo(mraidName: String = "inlineVideo"): SupportedNativeFeature(mraidName)
}
