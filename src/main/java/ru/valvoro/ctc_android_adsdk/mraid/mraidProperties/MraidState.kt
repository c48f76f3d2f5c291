/*
 * Five lowercase states; the backticks let one constant be named default exactly.
 */
package ru.valvoro.ctc_android_adsdk.mraid.mraidProperties

enum class MraidState {
    loading, `default`, expanded, resized, hidden
}
