/*
 * Gives fragments one tracked dialog and a main-thread poster. Showing a new dialog first
 * dismisses the previous one, and nothing is shown unless the fragment is resumed.
 */
package ru.welsavia.channelone.tv1player.player

import android.app.Dialog
import android.os.Handler
import android.os.Looper
import androidx.fragment.app.Fragment

abstract class BaseFragment : Fragment() {

    private var lastDialog: Dialog? = null

    private val mainThreadHandler = Handler(Looper.getMainLooper())

    protected fun showDialogSafely(dialog: Dialog) {
        if (!isResumed) return

        lastDialog?.dismiss()
        lastDialog = dialog
        dialog.show()
    }

    protected fun dismissDialogIfExist() {
        lastDialog?.dismiss()
    }

    protected fun runInMainThread(payload: () -> Unit) {
        // The payload is queued on the main looper and runs later, even when this is called from
        // the main thread.
        mainThreadHandler.post { payload() }
    }
}
