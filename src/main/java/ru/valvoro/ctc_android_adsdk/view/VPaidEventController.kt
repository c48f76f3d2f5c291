/*
 * Carries VPAID ad events from JavaScript in a WebView to a Kotlin VPaidEventListener.
 * registerEvents injects a small JS callback per event and subscribes it on the page's
 * window.vpaidAd object. Each callback calls the matching @JavascriptInterface method on the
 * object named by jsNsVpaidEvents, and that method forwards to the listener. So the controller
 * must already be exposed to the page under that name, and window.vpaidAd must exist, before
 * registerEvents runs. Bridge methods are called by the WebView on a background thread, not the
 * main thread, so listeners must not touch views directly.
 */
package ru.valvoro.ctc_android_adsdk.view

import android.webkit.JavascriptInterface
import android.webkit.WebView
import ru.valvoro.extensions.executeJs
import ru.valvoro.models.VPAIDEvents

//Позволяет вебсайту обращаться к клиенту
val jsNsVpaidEvents = "androidVpaidEvents"

/**
 * The webView is used only to inject JavaScript, and every event goes to the one eventListener.
 */
internal class VPaidEventController(
    private val webView: WebView,
    private val eventListener: VPaidEventListener
) {

    @JavascriptInterface
    fun onAdStartedEvent() = eventListener.onAdStarted()

    @JavascriptInterface
    fun onAdVideoFirstQuartileEvent() = eventListener.onAdVideoFirstQuartile()

    @JavascriptInterface
    fun onAdVideoMidPointEvent() = eventListener.onAdVideoMidPoint()

    @JavascriptInterface
    fun onAdVideoThirdQuartileEvent() = eventListener.onAdVideoThirdQuartile()

    @JavascriptInterface
    fun onAdVideoCompleteEvent() = eventListener.onAdVideoComplete()

    @JavascriptInterface
    fun onAdUserAcceptInvitationEvent() = eventListener.onAdUserAcceptInvitation()

    @JavascriptInterface
    fun onAdUserMinimizeEvent() = eventListener.onAdUserMinimize()

    @JavascriptInterface
    fun onAdDurationChangeEvent() = eventListener.onAdDurationChange()

    @JavascriptInterface
    fun onAdExpandedChangeEvent() = eventListener.onAdExpandedChange()

    @JavascriptInterface
    fun onAdLoadedEvent() = eventListener.onAdLoaded()

    @JavascriptInterface
    fun onAdSkippedEvent() = eventListener.onAdSkipped()

    /**
     * playerHandles arrives as text, and toBoolean is true only for "true" in any case, so "TRUE"
     * gives true while "1", "yes" or null give false.
     */
    @JavascriptInterface
    fun onAdClickThruEvent(url: String?, id: String?, playerHandles: String?) =
        eventListener.onAdClickThru(url, id, playerHandles?.toBoolean() ?: false)

    @JavascriptInterface
    fun onAdPausedEvent() = eventListener.onAdPaused()

    /**
     * The JSON text of the error reaches this method, but the listener is called with no
     * arguments, so the message stops here.
     */
    @JavascriptInterface
    fun onAdErrorEvent(message: String) = eventListener.onAdError()

    @JavascriptInterface
    fun onAdPlayingEvent() = eventListener.onAdPlaying()

    @JavascriptInterface
    fun onAdUserCloseEvent() = eventListener.onAdUserClose()

    @JavascriptInterface
    fun onAdStoppedEvent() = eventListener.onAdStopped()

    @JavascriptInterface
    fun onAdImpressionEvent() = eventListener.onAdImpression()

    @JavascriptInterface
    fun onAdVolumeChangeEvent() = eventListener.onAdVolumeChange()


    /**
     * Seventeen events with no data share one generic path, and the two events that carry data get
     * their own JS callbacks.
     */
    fun registerEvents() {
        //Регистрируем события VPAID, которые не несут в себе данные
        registerEventWithoutParams(VPAIDEvents.AD_LOADED)
        registerEventWithoutParams(VPAIDEvents.AD_STOPPED)
        registerEventWithoutParams(VPAIDEvents.AD_SKIPPED)
        registerEventWithoutParams(VPAIDEvents.AD_PAUSED)
        registerEventWithoutParams(VPAIDEvents.AD_PLAYING)
        registerEventWithoutParams(VPAIDEvents.AD_STARTED)
        registerEventWithoutParams(VPAIDEvents.AD_USER_CLOSE)
        registerEventWithoutParams(VPAIDEvents.AD_VIDEO_FIRST_QUARTILE)
        registerEventWithoutParams(VPAIDEvents.AD_VIDEO_MID_POINT)
        registerEventWithoutParams(VPAIDEvents.AD_VIDEO_THIRD_QUARTILE)
        registerEventWithoutParams(VPAIDEvents.AD_VIDEO_COMPLETE)
        registerEventWithoutParams(VPAIDEvents.AD_USER_ACCEPT_INVITATION)
        registerEventWithoutParams(VPAIDEvents.AD_USER_MINIMIZE)
        registerEventWithoutParams(VPAIDEvents.AD_EXPAND_CHANGE)
        registerEventWithoutParams(VPAIDEvents.AD_DURATION_CHANGE)
        registerEventWithoutParams(VPAIDEvents.AD_IMPRESSION)
        registerEventWithoutParams(VPAIDEvents.AD_VOLUME_CHANGE)
        registerAdClickThruEvent()
        registerOnAdErrorEvent()
    }

    /**
     * For an eventName X, the script defines a global onXCallback that calls onXEvent() on the
     * bridge object. The callback only finds a method if X equals the part of a method name above
     * between "on" and "Event". The subscribe script refers to the callback by its global name, so
     * the definition must be injected first.
     */
    private fun registerEventWithoutParams(eventName: String) {
        //Создание Callback для события eventName
        webView.executeJs(
            """
            var on${eventName}Callback = function(){
                $jsNsVpaidEvents.on${eventName}Event()
            }
            """
        )
        //Регистрируем слушатель созданного Callback на события eventName
        webView.executeJs("$vpaidJsVar.subscribe(on${eventName}Callback, \"$eventName\", null)")
    }

    /**
     * The JS callback passes url, id and playerHandles in that order, matching the parameters of
     * onAdClickThruEvent.
     */
    private fun registerAdClickThruEvent() {
        //Создание Callback для события AdClickThru
        webView.executeJs(
            """
            var onAdClickThruCallback = function(url, id, playerHandles){
                $jsNsVpaidEvents.onAdClickThruEvent(url, id, playerHandles)
            }
            """
        )
        //Регистрируем слушатель созданного Callback на события AdClickThru
        webView.executeJs(
            "$vpaidJsVar.subscribe(onAdClickThruCallback, \"AdClickThru\", null)"
        )
    }

    /**
     * JSON.stringify turns whatever error value the ad sends into one string, because the bridge
     * method takes a String.
     */
    private fun registerOnAdErrorEvent() {
        //Создание Callback для события AdError
        webView.executeJs(
            """
            var onAdErrorCallback = function(message){
                $jsNsVpaidEvents.onAdErrorEvent(JSON.stringify(message));
            }
            """
        )
        //Регистрируем слушатель созданного Callback на события AdError
        webView.executeJs(
            "$vpaidJsVar.subscribe(onAdErrorCallback, \"AdError\", null)"
        )
    }

}
