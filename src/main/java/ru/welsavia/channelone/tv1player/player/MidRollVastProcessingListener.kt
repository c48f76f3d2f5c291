/*
 * Reacts to VAST processing events for mid-roll ads. On start it switches the player into ad
 * state, stops heartbeats and notifies start. End of playback or an unwrap error notifies the
 * completion callbacks and records the creative outcome in tracking. The remaining events only
 * log.
 */
package ru.welsavia.channelone.tv1player.player

import ru.welsavia.channelone.tv1player.player.model.AdType
import ru.welsavia.channelone.tv1player.util.Loggi
import ru.valvoro.ctc_android_adsdk.adSettings.VastProcessingListener
import ru.valvoro.models.Ad

internal class MidRollVastProcessingListener(
    private val completionCallbacksListener: CompletionCallbacks,
    private val player: ModernValvoroTVPlayer,
) : VastProcessingListener {
    override fun endPlayingAd(
        ad: Ad.InLine?,
        vastSessionId: String?,
    ) {
        Loggi.d("MIDROLL " + ad + " playing is finished")
        completionCallbacksListener.onMidRollCompleted()
        player.trackCreativeEnd(AdType.MIDROLL)
    }

    override fun endProcessingAd(
        ad: Ad.InLine?,
        vastSessionId: String?,
        yandexDuration: Int?,
    ) {
        Loggi.d("MIDROLL " + ad + " processing is finished")
    }

    override fun gotErrorWhileUnwrap(
        ad: Ad.Wrapper?,
        error: Throwable,
        vastSessionId: String?,
    ) {
        Loggi.w("MIDROLL " + ad + " has wrapping error")
        completionCallbacksListener.onMidRollError()
        player.trackCreativeError(AdType.MIDROLL, error)
    }

    /**
     * A wrapper with no banner is only logged; neither the callbacks nor tracking are notified.
     */
    override fun gotNoBannerWhileUnwrap(
        ad: Ad.Wrapper?,
        vastSessionId: String?,
    ) {
        Loggi.w("MIDROLL wrapper " + ad + " has nobanner")
    }

    override fun gotWrapperAd(
        ad: Ad.Wrapper?,
        vastSessionId: String?,
    ) {
        Loggi.d("MIDROLL " + ad + " has wrapper")
    }

    override fun startPlayingAd(
        ad: Ad.InLine?,
        vastSessionId: String?,
    ) {
        Loggi.w("MIDROLL " + ad + " is start playing")
        player.changeStatePlayerForStartAd()
        // The TNS heartbeat stops only when the data source disables it during ads; the other
        // heartbeat stops regardless.
        if (player.playerDataSource.isEnableTnsHeartbeatDuringAds().not()) {
            player.stopHeartbeatTns()
        }
        player.stopHeartbeat()
        // ad?.ID yields null when the event carries no ad.
        completionCallbacksListener.onMidRollStarted(ad?.ID)
        player.trackCreativeStart(AdType.MIDROLL)
    }
}
