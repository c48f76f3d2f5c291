/*
 * Builds an error alert that cannot be cancelled, with retry and exit buttons. Its title and
 * message depend on the ErrorId. ErrorId.PTB gets the proxy-type title and block message with no
 * code. Every other id gets the generic live-stream text with the error code appended, plus the
 * individual code when one is given. Callers chain the two setters to attach handlers and then
 * call build().
 */
package ru.welsavia.channelone.tv1player.dialog

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context

import ru.welsavia.channelone.tv1player.R
import ru.welsavia.channelone.tv1player.player.model.ErrorId

class ErrorDialogBuilder(
    var context: Context,
    val errorId: ErrorId,
    individualErrorCode: String?
) {
    private val title: String =
        if (errorId == ErrorId.PTB) {
            context.getString(R.string.proxy_type_dialog_title)
        } else {
            context.getString(R.string.video_live_stream_error_title)
        }

    private val content: String = if (errorId == ErrorId.PTB) {
        context.getString(R.string.proxy_type_block_message)
    } else {
        val errorCode = errorId.errorId
        // With an errorId code C and an individualErrorCode of "42", the suffix is " (C #42)".
        // With a null individual code it is just " (C)".
        val individualErrorDescription = individualErrorCode?.let {
            " (${errorCode} #${it})"
        } ?: " ($errorCode)"

        context.getString(R.string.video_live_stream_error_text) + individualErrorDescription
    }

    private val exit: String? = context.getString(R.string.video_exit_button)
    private val retry: String? = context.getString(R.string.video_retry_button)

    private var onClickExitButton: ((ErrorId) -> Unit)? = null
    private var onClickRetryButton: ((ErrorId) -> Unit)? = null

    fun build(): Dialog {
        return AlertDialog.Builder(context).apply {
            setTitle(title)
                .setMessage(content)
                .setPositiveButton(retry) { dialogInterface, _ ->
                    onClickRetryButton?.let { it(errorId) }
                    dialogInterface.cancel()
                }
                .setNegativeButton(exit) { dialogInterface, _ ->
                    onClickExitButton?.let { it(errorId) }
                    dialogInterface.cancel()
                }
                .setCancelable(false)
        }.create()
    }

    fun setOnRetryClickButton(onClickButton: ((ErrorId) -> Unit)?): ErrorDialogBuilder {
        this.onClickRetryButton = onClickButton
        return this
    }

    fun setOnExitClickButton(onClickButton: ((ErrorId) -> Unit)?): ErrorDialogBuilder {
        this.onClickExitButton = onClickButton
        return this
    }
}
