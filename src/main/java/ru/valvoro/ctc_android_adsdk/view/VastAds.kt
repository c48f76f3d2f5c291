/*
 * Picks the VASTView's ads, taking the second element of each pod whenever any pods exist, and
 * maps each non-null ad to its content fetch.
 */
package ru.valvoro.ctc_android_adsdk.view

import kotlinx.coroutines.Deferred
import ru.valvoro.core.DelayedArray
import ru.valvoro.core.delayed
import ru.valvoro.models.Ad

class VastAds(
    val v: VASTView
): ()-> DelayedArray<Ad, Deferred<Ad.InLine?>> {
    override fun invoke() : DelayedArray<Ad, Deferred<Ad.InLine?>> {
        val adsList = if (v.vast.pods.isNotEmpty()) {
            v.vast.pods.map { it.second }
        } else {
            v.vast.ads.toList()
        }

        return adsList.filterNotNull().delayed.map { ad -> v.fetchAdContentAsync(ad) }
    }
}
