package ru.valvoro.ctc_android_adsdk.network

internal fun String.toHttpsScheme(): String = this.replaceFirst("http://", "https://")
