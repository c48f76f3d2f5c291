/*
 * Keeps the Application passed to init as process-wide state and, in one pass, sets up logging,
 * then asks the advertising-id and MAC-address helpers to prepare their values; getInstance
 * returns null until init has run.
 */
package ru.welsavia.channelone.tv1player

import android.app.Application

import ru.welsavia.channelone.tv1player.util.AdvertisingIdHelper
import ru.welsavia.channelone.tv1player.util.Loggi
import ru.welsavia.channelone.tv1player.util.MacAddressHelper

@Suppress("unused")
object ValvoroSDK {

    /**
     * Null until init is called; each later init call overwrites it.
     */
    private var instance: Application? = null

    @JvmStatic
    fun init(applicationContext: Application) {
        instance = applicationContext
        initLoggi(applicationContext)
        setUpAdvValue(applicationContext)
        setUpMacValue()
    }

    @JvmStatic
    fun getInstance(): Application? = instance

    private fun initLoggi(applicationContext: Application) {
        Loggi.setTag(applicationContext.getString(R.string.app_name))
        Loggi.setIsEnabled(false)
    }

    private fun setUpMacValue() {
        MacAddressHelper.getInstance().setupMacAddressString()
    }

    private fun setUpAdvValue(applicationContext: Application) {
        AdvertisingIdHelper.getInstance()
            .setupAdvertisingString(applicationContext.applicationContext)
    }

}
