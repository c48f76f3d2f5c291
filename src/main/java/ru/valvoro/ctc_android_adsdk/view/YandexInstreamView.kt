/*
 * Shows a Yandex in-roll ad break inside a frame layout that holds an ExoPlayer view and an
 * instream ad view. `prepare` takes the next queued `Inroll`, attaches a break listener and
 * creates the ad player. The listener's callbacks run on the main dispatcher, report to the VAST
 * processing listener and then signal three channels. `play` waits on those channels in order
 * (prepared, then started, then completed), so `prepare` has to run first.
 */
package ru.valvoro.ctc_android_adsdk.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.google.android.exoplayer2.ui.PlayerView
import com.yandex.mobile.ads.instream.InstreamAdBreakEventListener
import com.yandex.mobile.ads.instream.inroll.Inroll
import com.yandex.mobile.ads.instream.player.ad.InstreamAdView
import java.util.concurrent.CancellationException
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import ru.valvoro.core.MulticastDelegate
import ru.valvoro.ctc_android_adsdk.R
import ru.valvoro.ctc_android_adsdk.adSettings.AdSettings
import ru.valvoro.ctc_android_adsdk.adSettings.VastSettings
import ru.valvoro.ctc_android_adsdk.adcontentproviders.YandexInstreamContentProvider
import ru.valvoro.ctc_android_adsdk.yandex.SampleInstreamAdPlayer
import ru.valvoro.interfaces.AdView
import ru.valvoro.interfaces.adstate.AdMeta
import ru.valvoro.interfaces.adstate.VastAdMeta

class YandexInstreamView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), AdView, AdViewListener, CoroutineScope {
    /**
     * The supervisor job keeps a failing callback coroutine from cancelling the other coroutines
     * launched in this scope.
     */
    private val job: CompletableJob = SupervisorJob()
    override val coroutineContext: CoroutineContext = Dispatchers.Main + job
    override var multicast: MulticastDelegate<AdViewListener> = MulticastDelegate()

    private var inroll: Inroll? = null
    var instreamAdPlayer: SampleInstreamAdPlayer? = null
    var settings: VastSettings? = null

    /**
     * These channels are unbuffered, so each `send` suspends its coroutine until `play` receives.
     * A callback that fires before `play` is waiting stays pending and is not lost.
     */
    val prepared: Channel<Boolean> = Channel()
    val started: Channel<Boolean> = Channel()
    val completed: Channel<Boolean> = Channel()

    init {
        LayoutInflater.from(context).inflate(R.layout.view_yandex_instream_v, this, true)
        isFocusable = false
    }

    override fun prepare(data: kotlin.Any?, adSettings: AdSettings) {
        settings = adSettings as? VastSettings
        // `poll` removes the head of the provider's queue. If the wrapper, its data or the queue
        // yields null, `prepare` returns here without setting a listener or creating a player.
        inroll =
            ((data as YandexInstreamContentProvider.DataWrapper?)?.data?.poll() ?: return)

        inroll?.setListener(object : InstreamAdBreakEventListener {
            override fun onInstreamAdBreakPrepared() {
                launch {
                    // The player's ad duration is narrowed with `toInt`, or passed as null when
                    // there is no player or duration.
                    settings?.vastProcessingListener?.endProcessingAd(
                        null,
                        null,
                        instreamAdPlayer?.adDuration?.toInt()
                    )
                    prepared.send(true)
                }
            }

            override fun onInstreamAdBreakStarted() {
                launch {
                    settings?.vastProcessingListener?.startPlayingAd(null,null)
                    started.send(true)
                }
            }

            override fun onInstreamAdBreakCompleted() {
                launch {
                    settings?.vastProcessingListener?.endPlayingAd(null,null)
                    completed.send(true)
                }
            }

            override fun onInstreamAdBreakError(message: String) {
                launch {
                    settings?.vastProcessingListener?.gotErrorWhileUnwrap(
                        null,
                        Exception(message),
                        null
                    )
                    // Cancelling all three channels makes any pending or later `receive` in `play`
                    // throw. That exception is caught there, so `play` returns.
                    prepared.cancel(CancellationException(message))
                    started.cancel(CancellationException(message))
                    completed.cancel(CancellationException(message))
                }
            }

        })

        // Initialize player
        val exoPlayerView = findViewById<PlayerView>(R.id.exo_player_view)
        // The player has to exist before `inroll.prepare`, which leads to
        // `onInstreamAdBreakPrepared`.
        instreamAdPlayer = SampleInstreamAdPlayer(exoPlayerView)
        inroll?.prepare(instreamAdPlayer!!)
    }


    override suspend fun getAllViews(): List<AdView> {
        return listOf(this)
    }

    override suspend fun play() {
        withContext(Dispatchers.Main) {
            try {
                // This suspends until the prepared callback sends or an error cancels the channel.
                // Only `true` is ever sent.
                if (!prepared.receive()) return@withContext
                inroll?.play(findViewById<InstreamAdView>(R.id.instream_ad_view))
                // The wait for completion happens only after the start signal arrives, so `play`
                // returns once the whole break has finished.
                if (started.receive()) completed.receive()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override suspend fun getMeta(): AdMeta {
        return VastAdMeta(false)
    }

    override fun release() {
        instreamAdPlayer?.onDestroy()
    }

    override fun beginCaching() {
    }
}
