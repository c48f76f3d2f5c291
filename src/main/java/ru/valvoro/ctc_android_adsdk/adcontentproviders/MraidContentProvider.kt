/*
 * Wraps MRAID markup as ad content. The markup is checked when the object is built, and the view
 * is created only on first use. Metadata and data are produced asynchronously in GlobalScope.
 */
package ru.valvoro.ctc_android_adsdk.adcontentproviders

import android.content.Context

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async

import ru.valvoro.ctc_android_adsdk.mraid.MraidView
import ru.valvoro.interfaces.AdContentProvider
import ru.valvoro.interfaces.adstate.AdMeta

class MraidContentProvider(private val initData: String, val context: Context) : AdContentProvider<MraidView> {
  init {
    // Reject content that contains neither the MRAID script reference nor any script tag
    if (!initData.contains("mraid.js") && !initData.contains("<script")) {
      // This exception is what create turns into null; calling the constructor directly lets it
      // propagate.
      throw Exception()
    }
  }

  companion object {
    /**
     * Returns null instead of throwing when the check fails; for example, a plain HTML string with
     * no script tag yields null.
     */
    fun create(initData: String, context: Context): MraidContentProvider? = try {
      MraidContentProvider(initData, context)
    } catch (e: Exception) { null }
  }

  /**
   * Built once on first access and reused, so adView and getMeta always work on the same view.
   */
  private val mraidView: MraidView by lazy { MraidView(context) }

  override fun adView(): MraidView = mraidView

  /**
   * The job runs in GlobalScope, so it is not cancelled together with the calling coroutine.
   */
  override suspend fun getMeta(): Deferred<AdMeta> = GlobalScope.async { return@async adView().getMeta() }

  override suspend fun getData(): Deferred<Any> = GlobalScope.async { return@async initData }
}
