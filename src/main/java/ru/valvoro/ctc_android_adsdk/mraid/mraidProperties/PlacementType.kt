/*
 * Two placement kinds whose name strings are the lowercase "interstitial" and "inline".
 */
package ru.valvoro.ctc_android_adsdk.mraid.mraidProperties

enum class PlacementType
{
    interstitial,
    inline
}
