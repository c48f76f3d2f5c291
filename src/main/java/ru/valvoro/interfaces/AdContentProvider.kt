/*
 * Supplies an ad's data and metadata as deferred results, plus an optional view of type T.
 */
package ru.valvoro.interfaces

import android.view.View
import kotlinx.coroutines.Deferred
import ru.valvoro.interfaces.adstate.AdMeta

interface AdContentProvider<T>
    where T : View, T : ru.valvoro.interfaces.AdView {
    suspend fun getData(): Deferred<Any?>

    suspend fun getMeta(): Deferred<AdMeta>

    fun adView(): T?
}
