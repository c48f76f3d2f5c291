/*
 * Calls NetworkManager.touch on this URI with the view's HTTPS and user-agent settings, falling
 * back to defaults when settings are null.
 */
package ru.valvoro.ctc_android_adsdk.view

import android.net.Uri

import ru.valvoro.ctc_android_adsdk.network.NetworkManager

suspend fun Uri.playerItemHitUrl(view: VASTVideoView) {
    NetworkManager.touch(this,
        view.settings?.forceHttps ?: false,
        view.settings?.userAgent ?: "")
}
