/*
 * Turns a URL into an ad content provider, suspending while it prepares.
 */
package ru.valvoro.interfaces

interface AdViewerPreProcessor {

    suspend fun preprocess(fromUrl: String) : AdContentProvider<*>

}
