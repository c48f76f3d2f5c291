package ru.welsavia.channelone.tv1player.cast

import java.io.Serializable

/**
 * A cast device as the device dialogs show it: a copy of the device's name, title and address.
 * Serializable, since SelectChromeCastDeviceDialogFragment passes the list in its arguments; the
 * fields are plain Java fields, as that dialog reads them.
 */
data class ChromeCastDeviceViewModel(
    @JvmField val name: String,
    @JvmField val title: String,
    @JvmField val address: String
) : Serializable
