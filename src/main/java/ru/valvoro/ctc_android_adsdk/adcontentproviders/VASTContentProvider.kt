/*
 * Wraps a VAST XML node as ad content. The holder view is created lazily, and metadata is read
 * from it on the main dispatcher. Each data request parses the node into a VAST model again.
 */
package ru.valvoro.ctc_android_adsdk.adcontentproviders

import android.content.Context

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

import org.w3c.dom.Node

import ru.valvoro.ctc_android_adsdk.view.VASTHolderView
import ru.valvoro.interfaces.AdContentProvider
import ru.valvoro.interfaces.adstate.AdMeta
import ru.valvoro.models.VAST

class VASTContentProvider(val node: Node, private val context: Context) : AdContentProvider<VASTHolderView> {
  companion object {
    /**
     * Any constructor exception is rethrown, so unlike the MRAID factory this one never returns
     * null.
     */
    fun create(initData: Node, context: Context): VASTContentProvider = try {
      VASTContentProvider(initData, context)
    } catch (e: Exception) { throw e }
  }

  private val view: VASTHolderView by lazy { VASTHolderView(context) }

  override fun adView(): VASTHolderView = view

  /**
   * coroutineScope waits for the async child to finish, so the returned Deferred is already
   * complete when getMeta returns.
   */
  override suspend fun getMeta(): Deferred<AdMeta> = coroutineScope { async(Dispatchers.Main) { return@async adView().getMeta() } }

  override suspend fun getData(): Deferred<VAST?> {
    // Parsing runs on the caller's coroutine before any async starts, and the result may be null.
    val vast = VAST.createFromXml(node)
    return coroutineScope { async { return@async vast } }
  }
}
