/*
 * Drives an MRAID ad's page script from native code by building JavaScript call strings on the
 * global mraid object and running them in the given WebView. Setters push native values into the
 * page, such as sizes, positions, state and supported features. Getters run a query and pass its
 * string result, with double quotes removed, to a callback. Every call goes through
 * injectJavaScript, which picks evaluateJavascript or a javascript: URL depending on the platform
 * version.
 */
package ru.valvoro.ctc_android_adsdk.mraid

import android.os.Build
import android.util.Size
import android.util.Log
import android.webkit.JavascriptInterface
import android.webkit.WebView

import ru.valvoro.ctc_android_adsdk.mraid.mraidProperties.AdOrientationProperties
import ru.valvoro.ctc_android_adsdk.mraid.mraidProperties.MraidState
import ru.valvoro.ctc_android_adsdk.mraid.mraidProperties.PlacementType
import ru.valvoro.ctc_android_adsdk.mraid.mraidProperties.SupportedNativeFeature

class JavaScriptInjector(private val webView: WebView) {
    private val TAG = "JavaScriptInjector"

    //State
    fun getState(callback: (MraidState) -> Unit){
        injectJavaScript("mraid.getState();", {
            // The result arrives without quotes. valueOf needs an exact match with a constant name
            // and throws IllegalArgumentException otherwise, for example when the script returns
            // null.
            callback(MraidState.valueOf(it))
        })
    }

    @JavascriptInterface
    fun setState(state: MraidState) {
        Log.d(TAG, "changeState: ${state.name}")
        // The state is inserted through its string form inside single quotes, so the script
        // receives it as a string literal.
        injectJavaScript("mraid.fireStateChangeEvent('${state}');")
    }

    //Size
    fun setMaxSize(size: Size){
        Log.d(TAG, "maxSize: width = ${size.width}-height = ${size.height}")
        injectJavaScript("mraid.setMaxSize(${size.width},${size.height});")
    }

    fun getMaxSize(callback: ((String) -> Unit)?){
        injectJavaScript("mraid.getMaxSize();", callback)
    }

    //Version
    fun getVersion(callback: ((String) -> Unit)?){
        injectJavaScript("mraid.getVersion();", callback)
    }

    //Open
    fun open(url: String){
        injectJavaScript("mraid.open($url);")
    }

    //Close
    fun close(){
        injectJavaScript("mraid.close();")
    }

    //Expand
    fun expand(url: String = ""){
        injectJavaScript("mraid.expand($url);")
    }

    //Placement type
    fun setPlacementType(type: PlacementType){
        injectJavaScript("mraid.setPlacementType($type);")
    }

    // Current Position
    fun setCurrentPosition(position: AdPosition){
        // Arguments go in the order left, top, width, height. For example, left 0, top 50 and size
        // 320x50 give mraid.setCurrentPosition(0, 50, 320, 50).
        injectJavaScript("mraid.setCurrentPosition(${position.left}, ${position.top}, ${position.size.width}, ${position.size.height});")
    }

    fun getCurrentPosition(callback: ((String) -> Unit)?){
        injectJavaScript("mraid.getCurrentPosition();", callback)
    }

    //Default Position
    fun setDefaultPosition(position: AdPosition){
        injectJavaScript("mraid.setDefaultPosition(${position.left}, ${position.top}, ${position.size.width}, ${position.size.height});")
    }

    // Ready
    fun fireReadyEvent(){
        injectJavaScript("mraid.fireReadyEvent();")
    }

    // Orientation
    fun setOrientationProperties(prop: AdOrientationProperties){
        injectJavaScript("mraid.setOrientationProperties($prop)")
    }

    //Expand size
    fun setExpandSize(size: Size){
        injectJavaScript("mraid.setExpandSize(${size.width}, ${size.height});")
    }

    // Debug setting
    fun setInfoLogLvl(){
        injectJavaScript("mraid.logLevel = mraid.LogLevelEnum.INFO;")
    }

    //ViewAble
    fun fireViewableChangeEvent(isViewable: Boolean){
        injectJavaScript("mraid.fireViewableChangeEvent($isViewable);")
    }

    //Screen Size
    fun setScreenSize(size: Size){
        injectJavaScript("mraid.setScreenSize(${size.width}, ${size.height});")
    }

    //Facilities
    fun setSupportedFeature(vararg features: SupportedNativeFeature){
        // Each feature gets its own script run, and passing no features injects nothing.
        features.forEach {
            injectJavaScript("mraid.setSupports('${it.mraidName}', true);")
        }
    }

    /**
     * Method for injecting java script into webView
     */
    private fun injectJavaScript(javaScripCommand: String, callback: ((String) -> Unit)? = null){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            // evaluateJavascript exists from API 19 and delivers the result as a JSON string on
            // the UI thread. replace drops every double quote, so "abc" becomes abc.
            webView.evaluateJavascript(javaScripCommand){
                callback?.invoke(it.replace("\"", ""))
            }
        }
        else {
            // On older versions no result comes back, so any callback is never called.
            webView.loadUrl("javascript: $javaScripCommand")
        }
    }
}
