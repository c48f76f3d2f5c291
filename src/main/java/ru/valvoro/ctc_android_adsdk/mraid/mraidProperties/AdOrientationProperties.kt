/*
 * Three orientation values, declared in lowercase so that name returns "none", "portrait" or
 * "landscape" exactly.
 */
package ru.valvoro.ctc_android_adsdk.mraid.mraidProperties

enum class AdOrientationProperties
{ none,
    portrait,
    landscape
}
