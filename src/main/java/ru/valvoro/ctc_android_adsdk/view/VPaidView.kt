/*
 * Names shared with page JavaScript: a bridge object name and the page's VPAID ad object.
 */
package ru.valvoro.ctc_android_adsdk.view

val jsNsVpaidView = "androidVpaidView"
val vpaidJsVar = "window.vpaidAd"
