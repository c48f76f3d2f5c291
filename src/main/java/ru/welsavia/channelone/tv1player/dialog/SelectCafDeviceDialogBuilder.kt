/*
 * Shows a list of cast devices by name that cannot be cancelled, and passes the chosen device to
 * the selection callback. Call setDevices before build(), because the names are read from the list
 * at that moment.
 */
package ru.welsavia.channelone.tv1player.dialog

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context

import ru.welsavia.channelone.tv1player.cast.ChromeCastDeviceViewModel

class SelectCafDeviceDialogBuilder(var context: Context) {

    private var list: ArrayList<ChromeCastDeviceViewModel> = arrayListOf()

    private var onItemSelect: ((ChromeCastDeviceViewModel) -> Unit)? = null

    fun build(): Dialog {
        return AlertDialog.Builder(context).apply {
            val devices: Array<String> = list
                .map { it.name }
                .toTypedArray()

            // The row position matches the list index, because the names were mapped in list
            // order.
            setItems(devices) { dialogInterface, which ->
                onItemSelect?.let { it(list[which]) }
                dialogInterface.dismiss()
            }
                .setCancelable(false)
        }.create()
    }

    fun setDevices(list: ArrayList<ChromeCastDeviceViewModel>): SelectCafDeviceDialogBuilder {
        this.list = list
        return this
    }

    fun setOnItemSelect(onClickButton: ((ChromeCastDeviceViewModel) -> Unit)?): SelectCafDeviceDialogBuilder {
        this.onItemSelect = onClickButton
        return this
    }
}
