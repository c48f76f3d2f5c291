/*
 * Runs JavaScript in a WebView by loading a javascript: URL.
 */
package ru.valvoro.extensions

import android.webkit.WebView

fun WebView.executeJs(js: String) {
    // post queues the load on the view's UI thread.
    post {
        loadUrl("javascript:$js")
    }
}
