/*
 * Overlay drawn over VAST ad playback: it inflates a layout of skip, close, link and play controls
 * with a title, progress bar and countdown, and forwards clicks to the listener set via
 * setActionListener. Callers drive it through the VastViewOverlay setters, which show or hide
 * controls and focus the newly shown one. Focused controls scale up and lift; clicks before a
 * listener is set are dropped.
 */
package ru.valvoro.ctc_android_adsdk.view

import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import ru.valvoro.ctc_android_adsdk.R
import ru.valvoro.ctc_android_adsdk.adSettings.VastViewGoToContext
import ru.valvoro.ctc_android_adsdk.adSettings.VastViewOverlay
import ru.valvoro.ctc_android_adsdk.adSettings.VastViewOverlayListener

class AdSDKVastViewOverlay @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr), VastViewOverlay {

    /**
     * getView hands out the overlay itself as the view to attach.
     */
    private val view: View = this
    private var listener: VastViewOverlayListener? = null
    private var trackingListener: OverlayTrackingListener? = null

    /**
     * Each getter runs findViewById anew, so they only work once init has inflated the layout.
     */
    private val skipAdV: TextView get() = findViewById(R.id.skipAdV)
    private val closeAdV: TextView get() = findViewById(R.id.closeAdV)
    private val openAdV: TextView get() = findViewById(R.id.openAdV)
    private val playButtonV: ImageView get() = findViewById(R.id.playButtonV)
    private val progressBarV: ProgressBar get() = findViewById(R.id.progressBarV)
    private val adTitleV: TextView get() = findViewById(R.id.adTitleV)
    /**
     * If the layout lacks these ids, the ?. calls below skip the countdown and fullscreen-click
     * updates.
     */
    private val countdownTextV: TextView? get() = findViewById(R.id.countdownTextV)
    private val touchArea: View? get() = findViewById(R.id.touchArea)

    init {
        val inflater = LayoutInflater.from(context)
        // attachToRoot true puts the children directly in this FrameLayout, where the getters
        // search.
        inflater.inflate(R.layout.vast_overlay_v, this, true)

        // The listener is read at click time, so one set later still receives the event.
        skipAdV.setOnClickListener {
            listener?.onSkip()
        }

        closeAdV.setOnClickListener {
            listener?.onClose()
        }

        openAdV.setOnClickListener {
            listener?.onGoto(VastViewGoToContext.Label)
        }

        playButtonV.setOnClickListener {
            listener?.onPlay()
        }

        setOnFocusAnimation(skipAdV)
        setOnFocusAnimation(closeAdV)
        setOnFocusAnimation(openAdV)
        setOnFocusAnimation(playButtonV)
    }

    override fun getView(): View {
        return view
    }

    override fun setActionListener(listener: VastViewOverlayListener?) {
        this.listener = listener
    }

    override fun isLoading(isLoading: Boolean) {
        progressBarV.setVisibleOrGone(isLoading)
    }

    /**
     * Each call with true installs a new click handler on touchArea; a later call with false hides
     * the label and removes that handler.
     */
    override fun canGoto(canGoto: Boolean) {
        openAdV.setVisibleOrGone(canGoto)
        if (canGoto) {
            touchArea?.setOnClickListener {
                listener?.onGoto(VastViewGoToContext.Fullscreen)
                trackingListener?.trackGoTo()
            }
            openAdV.requestFocus()
        } else {
            touchArea?.setOnClickListener(null)
        }
    }

    override fun canSkip(canSkip: Boolean) {
        skipAdV.setVisibleOrGone(canSkip)
        if (canSkip) {
            // Focusing skip also starts its scale-up animation through the focus listener.
            skipAdV.requestFocus()
        }
    }

    override fun canClose(canClose: Boolean) {
        closeAdV.setVisibleOrGone(canClose)
        if (canClose) {
            closeAdV.requestFocus()
        }
    }

    /**
     * Changes only the overlay's own clickable flag; child controls keep their listeners.
     */
    override fun isInteractive(isInteractive: Boolean) {
        this.isClickable = isInteractive
    }

    override fun isPlaying(isPlaying: Boolean) {
        if (isPlaying) {
            // Focus moves first so it does not stay on the button being hidden; clearAnimation
            // drops the scale kept by fillAfter.
            calculateFocus()
            playButtonV.clearAnimation()
            playButtonV.setVisibleOrGone(false)
        } else {
            playButtonV.setVisibleOrGone(true)
            playButtonV.requestFocus()
        }
    }

    override fun adTitleText(titleText: String?) {
        adTitleV.text = titleText
    }

    override fun adLinkText(linkText: String?) {
        openAdV.text = linkText
    }

    override fun updateCounter(current: Double, total: Double) {
        // Truncates toward zero: total 30.0 and current 12.7 give 17; current up to a second past
        // total gives 0.
        val seconds = (total - current).toInt()
        countdownTextV?.text = resources.getQuantityString(R.plurals.seconds, seconds, seconds)
    }

    private fun setOnFocusAnimation(currentView: View) {
        currentView.setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                // fillAfter holds the end scale until the opposite animation replaces it on the
                // next focus change.
                val animation = AnimationUtils.loadAnimation(v?.context, R.anim.scale_in)
                currentView.startAnimation(animation)
                // View.elevation exists only from Lollipop, so older devices scale without
                // lifting.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    currentView.elevation = 12f
                }
                animation.fillAfter = true
            } else {
                val animation = AnimationUtils.loadAnimation(v?.context, R.anim.scale_out)
                currentView.startAnimation(animation)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    currentView.elevation = 0f
                }
                animation.fillAfter = true
            }
        }
    }

    private fun calculateFocus() {
        // Close wins over skip; with neither visible the overlay takes focus itself.
        when {
            closeAdV.visibility == View.VISIBLE -> closeAdV.requestFocus()
            skipAdV.visibility == View.VISIBLE -> skipAdV.requestFocus()
            else -> {
                requestFocus()
            }
        }
    }

    private fun View.setVisibleOrGone(visible: Boolean) {
        // GONE, not INVISIBLE, so hidden controls take no layout space.
        visibility = if (visible) View.VISIBLE else View.GONE
    }
}
