/*
 * Ten command constants written in exact camelCase, so name and valueOf both use strings such as
 * "useCustomClose".
 */
package ru.valvoro.ctc_android_adsdk.mraid.mraidProperties

enum class MraidCommand {
    close, createCalendarEvent, expand, open, playVideo, resize, setOrientationProperties, setResizeProperties,
    storePicture, useCustomClose
}
