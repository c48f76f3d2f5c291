/*
 * Builds a dialog with no title from the snakebar_view layout, holding a message and one button.
 * The dialog is pinned to the bottom centre of the window at full width. Clicking the button
 * dismisses the dialog before the optional callback runs.
 */
package ru.welsavia.channelone.tv1player.dialog

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import ru.welsavia.channelone.tv1player.R

class WarningDialogBuilder(
    var context: Context,
    val text: String,
    val button: String
) {
    private var onClickButton: (() -> Unit)? = null

    fun build(): Dialog {
        val dialogView: LinearLayout = LayoutInflater.from(context)
            .inflate(R.layout.snakebar_view, null) as LinearLayout

        val dialog = Dialog(context)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(dialogView)

        // The safe calls skip a missing text or button view instead of failing.
        dialogView.findViewById<TextView?>(R.id.text)?.text = text

        dialogView.findViewById<Button>(R.id.button)?.apply {
            this.text = button
            setOnClickListener {
                dialog.dismiss()
                onClickButton?.invoke()
            }
        }

        dialog.window?.setGravity(Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL)

        // The width is replaced with MATCH_PARENT on the window's own attributes, so the dialog
        // spans the whole window width.
        dialog.window?.attributes = dialog.window?.attributes?.apply {
            width = WindowManager.LayoutParams.MATCH_PARENT
        }

        return dialog
    }

    fun setOnClickButton(onClickButton: (() -> Unit)?): WarningDialogBuilder {
        this.onClickButton = onClickButton
        return this
    }
}
