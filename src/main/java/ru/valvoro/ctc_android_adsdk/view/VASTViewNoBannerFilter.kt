/*
 * Returns true only when the ad metadata is a NoBannerMeta, so a null value yields false.
 */
package ru.valvoro.ctc_android_adsdk.view

import ru.valvoro.interfaces.adstate.AdMeta
import ru.valvoro.interfaces.adstate.NoBannerMeta

internal object VASTViewNoBannerFilter : (suspend (AdMeta?) -> Boolean) {
    override suspend fun invoke(it: AdMeta?): Boolean {
        return it is NoBannerMeta
    }
}
