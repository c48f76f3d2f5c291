/*
 * Builds a single-choice dialog for picking playback quality, with OK and cancel buttons.
 * setQualityList fixes the options as automatic followed by at most one High, one Middle and one
 * Low entry. setSelectedQuality marks the current option, and build() renders the list. The tapped
 * row is kept in the ListView tag and read back on OK, which passes the matching Quality, or null
 * for automatic, to the OK callback.
 */
package ru.welsavia.channelone.tv1player.dialog

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context

import java.util.Locale

import ru.welsavia.channelone.tv1player.R
import ru.welsavia.channelone.tv1player.entities.Quality

class SelectQualityDialogBuilder(var context: Context) {

    private val title = context.getString(R.string.quality_title)
    private val cancel = context.getString(R.string.quality_cancel)
    private val ok = context.getString(R.string.quality_ok)

    /**
     * UNKNOWN_BITRATE (-1) means no bitrate is known, which removes the bracketed hint from the
     * automatic row.
     */
    private var currentBitrate: Int = 0
    private var selectedQuality: Quality? = null
    private var qualityList: List<Quality?> = emptyList()

    private var onClickOkButton: ((Quality?) -> Unit)? = null
    private var onClickCancelButton: (() -> Unit)? = null

    /**
     * A hint is produced only in automatic mode (selectedQuality null) with a known bitrate. The
     * bitrate is classed against the Quality thresholds: a bitrate above LOW_QUALITY_BITRATE but
     * not above HIGH_QUALITY_BITRATE gives the bracketed medium label. In every other case the
     * result is an empty string.
     */
    private fun getQualityDescription(): String {
        val currentBitrate = currentBitrate
        return if (currentBitrate != UNKNOWN_BITRATE && selectedQuality == null) {
            when {
                currentBitrate <= Quality.LOW_QUALITY_BITRATE -> {
                    context.getString(
                        R.string.quality_brackets,
                        context.getString(R.string.quality_low).lowercase(Locale.getDefault())
                    )
                }
                currentBitrate <= Quality.HIGH_QUALITY_BITRATE -> {
                    context.getString(
                        R.string.quality_brackets,
                        context.getString(R.string.quality_medium).lowercase(Locale.getDefault())
                    )
                }
                else -> {
                    context.getString(
                        R.string.quality_brackets,
                        context.getString(R.string.quality_high).lowercase(Locale.getDefault())
                    )
                }
            }
        } else {
            ""
        }
    }

    /**
     * A null quality, which is the automatic entry, falls to else and embeds the current-bitrate
     * hint in the quality_auto text.
     */
    private fun getQualityDescription(quality: Quality?): String {
        return when (quality) {
            is Quality.High -> context.getString(R.string.quality_high)
            is Quality.Middle -> context.getString(R.string.quality_medium)
            is Quality.Low -> context.getString(R.string.quality_low)
            else -> context.getString(R.string.quality_auto, getQualityDescription())
        }
    }

    fun build(): Dialog = AlertDialog.Builder(context).setTitle(title)
        .setSingleChoiceItems(
            qualityList.map { getQualityDescription(it) }.toTypedArray(),
            qualityList.indexOf(selectedQuality)
        ) { dialog, which ->
            val alertDialog = dialog as AlertDialog
            // The tapped row is stored on the view because the positive-button callback receives
            // no row position of its own.
            alertDialog.listView.tag = which
        }
        .setPositiveButton(ok) { dialog, _ ->
            val which = (dialog as AlertDialog).listView.tag as Int?
                ?: qualityList.indexOf(selectedQuality).coerceAtLeast(0)

            onClickOkButton?.invoke(qualityList[which])

            dialog.cancel()
        }
        .setNegativeButton(cancel) { dialog, _ ->
            onClickCancelButton?.invoke()
            dialog.cancel()
        }
        .setCancelable(false)
        .create()

    fun setOnClickOkButton(onClickButton: ((Quality?) -> Unit)?): SelectQualityDialogBuilder {
        onClickOkButton = onClickButton
        return this
    }

    fun setOnClickCancelButton(onClickButton: (() -> Unit)?): SelectQualityDialogBuilder {
        onClickCancelButton = onClickButton
        return this
    }

    fun setSelectedQuality(selectedQuality: Quality?): SelectQualityDialogBuilder {
        this.selectedQuality = selectedQuality
        return this
    }

    fun setQualityList(bitrate: Int, qualityList: List<Quality>): SelectQualityDialogBuilder {
        currentBitrate = bitrate
        // Takes the first entry of each subtype in High, Middle, Low order, dropping repeats and
        // absent kinds. For example, [Low, High, Low] becomes the options [null, High, Low].
        val list = listOfNotNull(
            qualityList.firstOrNull { it is Quality.High },
            qualityList.firstOrNull { it is Quality.Middle },
            qualityList.firstOrNull { it is Quality.Low }
        )
        // The leading null entry stands for automatic quality
        this.qualityList = listOf(null) + list
        return this
    }

    companion object {
        private const val UNKNOWN_BITRATE = -1
    }
}
