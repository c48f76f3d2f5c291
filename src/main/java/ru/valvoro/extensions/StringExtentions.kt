/*
 * Fills URL placeholders with encoded values, and decodes HTML entities or percent escapes in
 * strings.
 */
package ru.valvoro.extensions

import android.net.Uri
import android.os.Build
import android.text.Html
import java.net.URLDecoder

fun String.prepareUrl(valuesForMustaches: Map<String, String>?): String {
    var result = this

    // A null or empty map returns the string unchanged, leftover placeholders included.
    if (!valuesForMustaches.isNullOrEmpty()) {

        valuesForMustaches.forEach { (key, value) ->
            val completeValue = Uri.encode(value)
            // Keys match case-insensitively and values are URI-encoded, so {{q}} mapped to "a b"
            // becomes a%20b.
            result = result.replace(key, completeValue, true)
        }

        // Strip any placeholders that were left unfilled
        result = result.replace("""\{\{.*?\}\}""".toRegex(), "")
    }

    return result
}

fun String.decodeHtmlEntities(): String =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            Html.fromHtml(this, Html.FROM_HTML_MODE_LEGACY).toString()
        else
            @Suppress("DEPRECATION")
            Html.fromHtml(this).toString()

/**
 * URLDecoder also turns '+' into a space, as form decoding does.
 */
fun String.decodeUrlSymbols(): String = URLDecoder.decode(this, "utf-8")
