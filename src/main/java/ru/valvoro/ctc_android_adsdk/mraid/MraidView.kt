/*
 * Hosts an MRAID ad in a WebView inside a full-size FrameLayout and bridges the ad's script
 * commands to native handlers. prepare() stores the HTML and settings, builds the WebView and its
 * JavaScriptInjector, and loads the markup. play() attaches the WebView on the main thread and
 * then suspends until close() sends on the channel. AdSdkWebViewClient intercepts command URLs
 * from the ad and, once the page loads, pushes placement, state and sizes to the script. The ad
 * state lives in mraidSettings, so it is shared with whoever holds the same settings.
 */
package ru.valvoro.ctc_android_adsdk.mraid

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.pm.ActivityInfo
import android.graphics.Point
import android.net.Uri
import android.os.Build
import android.util.Size
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.WindowManager
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import ru.valvoro.core.MulticastDelegate
import ru.valvoro.ctc_android_adsdk.R
import ru.valvoro.ctc_android_adsdk.adSettings.AdSettings
import ru.valvoro.ctc_android_adsdk.adSettings.MraidSettings
import ru.valvoro.ctc_android_adsdk.mraid.mraidProperties.MraidState
import ru.valvoro.ctc_android_adsdk.mraid.mraidProperties.PlacementType
import ru.valvoro.ctc_android_adsdk.view.AdViewListener
import ru.valvoro.extensions.px2Dp
import ru.valvoro.interfaces.AdView

@SuppressLint("ViewConstructor")
class MraidView constructor(context: Context) : FrameLayout(context), AdView {

    /**
     * A rendezvous channel with no buffer, so the send in close() suspends until the receiver in
     * job takes the value, even if play() has not yet touched job.
     */
    internal val chanel = Channel<Boolean>()

    // completes once close() sends to the channel
    private val job by lazy{
        GlobalScope.launch {
            chanel.receive()
        }
    }

    lateinit var mraidSettings: MraidSettings
    private lateinit var webView: WebView
    override val multicast = MulticastDelegate<AdViewListener>()
    private var adData = ""
    private var viewLayoutParams: ViewGroup.LayoutParams? = null
    private var isActionBarShowing = false
    private lateinit var jsInjector: JavaScriptInjector
    private var readyToClose = true

    init {
        LayoutInflater.from(context).inflate(R.layout.view_mraid_v, this, true)
        layoutParams = LayoutParams(MATCH_PARENT, MATCH_PARENT)
        id = Math.random().toInt()
    }

    override suspend fun getMeta(): MraidMeta {
        return MraidMeta()
    }

    /**
     * The parent's size converted to dp, or 0x0 while the view has no ViewGroup parent, for
     * example before play() adds it to a layout.
     */
    private val selfSize: Size
        get() {
            val vgParent = parent as? ViewGroup
            val wSelf = context.px2Dp(vgParent?.width ?: 0).toInt()
            val hSelf = context.px2Dp(vgParent?.height ?: 0).toInt()
            return Size(wSelf, hSelf)
        }


    /**
     * Writing the state stores it in mraidSettings and immediately pushes it to the page, so
     * jsInjector must already exist; prepare() bypasses this setter and assigns the field
     * directly.
     */
    private var adState: MraidState
        set(state) {
            mraidSettings.adState = state
            jsInjector.setState(adState)
        }
        get() = mraidSettings.adState

    /**
     * The full display size in dp, taken from the default display rather than from this view's
     * bounds.
     */
    private val displaySize: Size
        get() {
            val windowManager =
                context.getSystemService(Context.WINDOW_SERVICE) as WindowManager

            val display = windowManager.defaultDisplay
            val size =  Point()
            @Suppress("DEPRECATION")
            display.getSize(size)

            val width =  context.px2Dp(size.x).toInt()
            val height =  context.px2Dp(size.y).toInt()
            return Size(width, height)
        }

    /**
     * Drops the WebView when the view leaves the window, so a later reattach shows nothing until
     * play() adds it again.
     */
    override fun onDetachedFromWindow() {
        removeAllViews()
        super.onDetachedFromWindow()
    }

    private fun injectMraid() {
        // The base URL lets the ad's relative references resolve against the app's assets folder.
        webView.loadDataWithBaseURL("file:///android_asset/", adData , "text/html", null, null)
    }

    private fun prepareWebView() {
        webView = WebView(context).apply {

            clearCache(true)
            layoutParams = LayoutParams(MATCH_PARENT, MATCH_PARENT)
            isFocusable = true
            isFocusableInTouchMode = true
            isScrollContainer = false
            isVerticalScrollBarEnabled = false
            isHorizontalScrollBarEnabled = false
            webViewClient = AdSdkWebViewClient()
            id = Math.random().toInt()
        }
        webView.settings.apply {

            javaScriptEnabled = true

            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                mediaPlaybackRequiresUserGesture = false
                allowUniversalAccessFromFileURLs = false
                allowFileAccessFromFileURLs = false
            }

            setAppCacheEnabled(true)
            cacheMode = WebSettings.LOAD_NO_CACHE
            setSupportZoom(false)
            domStorageEnabled = true
            allowFileAccess = true

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                mediaPlaybackRequiresUserGesture = false
            }

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                setSupportMultipleWindows(true)
            }
        }
    }

    /**
     * Order matters: the WebView must exist before the injector wraps it, and the HTML is loaded
     * last. A non-String data or non-MraidSettings settings throws ClassCastException here.
     */
    override fun prepare(data: Any?, adSettings: AdSettings) {
        this.adData = data as String
        this.mraidSettings = adSettings as MraidSettings
        prepareWebView()
        jsInjector = JavaScriptInjector(webView)
        injectMraid()
        // Set without the adState setter, so nothing is sent to the page yet; onPageFinished sends
        // the state once the script is ready.
        mraidSettings.adState = MraidState.default
    }

    /**
     * In the loading and hidden states nothing is added, yet the call still waits on job. It
     * returns only after close() has sent on the channel.
     */
    override suspend fun play() {
        withContext(Dispatchers.Main){
            if (adState == MraidState.default) {
                addView(webView)
            } else if (adState == MraidState.expanded) {
                addView(webView)
            } else if (adState == MraidState.resized) {
                addView(webView)
            }
        }
        job.join()
    }

    override suspend fun getAllViews(): List<AdView> {
        return listOf(this)
    }

    /**
     * Any value other than "portrait" or "landscape", including null, gives an unspecified
     * orientation. The cast throws if activityContext() is not an Activity.
     */
    private fun setOrientationProperties(orientationType: String?) {
        var orientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        when (orientationType) {
            "portrait" -> orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            "landscape" -> orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        }
        (mraidSettings.activityContext() as Activity).requestedOrientation = orientation
    }

    private fun open(url: String) {
        // If no confirmation callback is set, the safe call skips everything and the URL is never
        // opened.
        mraidSettings.adShowConfirmation?.invoke {
            if(it)
                mraidSettings.showUrlHandler(url)
        }
    }

    private fun close() {
        // picks the close path for the current state
        when {
            // Because && binds tighter than ||, this reads as loading, or default in a
            // non-interstitial placement, or hidden. An interstitial in the default state
            // therefore falls to the next branch.
            adState === MraidState.loading || adState === MraidState.default &&
                    mraidSettings.placementType != PlacementType.interstitial || adState === MraidState.hidden -> closeFromDefault()

            adState === MraidState.default || adState === MraidState.expanded -> closeFromExpanded()

            adState === MraidState.resized -> closeFromResize()
        }
        // Sent from a new coroutine because close() runs on the WebView callback thread and the
        // send may suspend until play()'s job receives it.
        GlobalScope.launch{
            chanel.send(false)
        }
    }

    private fun closeFromDefault() {
        webView.stopLoading()
        adState = MraidState.hidden
        // The parent is this MraidView after play(), so all of its children are removed, not only
        // the WebView.
        if (webView.parent != null) {
            (webView.parent as ViewGroup).removeAllViews()
        }
        multicast { it.onAdFinished(this@MraidView) }
    }

    private fun closeFromExpanded() {
    }

    private fun closeFromResize() {
    }

    inner class AdSdkWebViewClient : WebViewClient() {

        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            val uri = Uri.parse(url)
            val command = uri.authority ?: return false
            return when (command) {
                "open" -> {
                    // the next close command after an open is skipped once
                    readyToClose = false
                    // A missing url parameter returns false from the whole method, but
                    // readyToClose has already been cleared.
                    open(uri.getQueryParameter("url") ?: return false)
                    true
                }
                "expand" -> {
                    // expand is not handled
                    true
                }
                "close" -> {
                    if(readyToClose){
                        close()
                    }else{
                        readyToClose = true
                    }
                    true
                }
                "createCalendarEvent" -> {
                    true
                }
                "playVideo" -> {
                    // A missing url is passed on as an empty string rather than ignored.
                    mraidSettings.playVideoHandler.invoke(uri.getQueryParameter("url") ?: "")
                    true
                }
                "setOrientationProperties" -> {
                    // forceOrientation is not applied
                    true
                }

                else -> false
            }

        }

        /**
         * Runs after the markup loads. Size values depend on layout, so they are 0x0 if the view
         * has no parent yet. The ready and viewable events fire only after every property is set,
         * so the script sees complete values.
         */
        override fun onPageFinished(view: WebView?, url: String?) {
            webView.visibility = VISIBLE
            super.onPageFinished(view, url)
            jsInjector.apply {
                setPlacementType(mraidSettings.placementType)
                setSupportedFeature(*mraidSettings.supportedFeature)
                setState(adState)
                setScreenSize(displaySize)
                setMaxSize(selfSize)
                setExpandSize(displaySize)
                setCurrentPosition(AdPosition(0, 0, selfSize))
                setDefaultPosition(AdPosition(0, 0, selfSize))
                fireReadyEvent()
                fireViewableChangeEvent(true)
            }
        }

    }

    override fun beginCaching() {

    }

    override fun release() {

    }
}
