/*
 * Application subclass whose onCreate runs ValvoroSDK.init once, after the superclass setup.
 */
package ru.welsavia.channelone.tv1player

import androidx.multidex.MultiDexApplication

open class ValvoroTVPlayerApplication : MultiDexApplication() {

    override fun onCreate() {
        super.onCreate()
        ValvoroSDK.init(this)
    }
}
