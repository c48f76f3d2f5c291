/*
 * Singleton no-banner metadata holding two deferreds started in GlobalScope.
 */
package ru.valvoro.interfaces.adstate

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async

object NoBannerMeta : NoBannerAdMeta {
    val dataPromise = GlobalScope.async { Unit }
    /**
     * Resolves to this same object, so awaiting it gives back NoBannerMeta.
     */
    val metaPromise = GlobalScope.async { NoBannerMeta }

}
