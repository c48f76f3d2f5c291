/*
 * Applies a fetched remote config and then starts playback. It fills and completes the
 * configuration, sets up the tracker, and launches cast discovery on the main thread without
 * waiting for it. It then suspends on the IO dispatcher until the AdFox id is refreshed and arms
 * the buffering timeout if one is configured. Only after these steps does it initialize the
 * player.
 */
package ru.welsavia.channelone.tv1player.player

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import ru.welsavia.channelone.tv1player.api.entries.RemoteConfig
import ru.welsavia.channelone.tv1player.util.Loggi

internal suspend fun ValvoroTVPlayerFragment.applyRemoteConfig(
    scope: CoroutineScope,
    remoteConfig: RemoteConfig,
    remoteConfigUrl: String
) {
    //populate settings with remote config
    playerConfiguration.populateWithRemoteConfig(remoteConfig)
    Loggi.d(remoteConfig.toString())

    playerConfiguration.setConfigurationComplete()

    initValvoroTracker(playerConfiguration.getTracking())
    valvoroStatisticTracker?.setSdkConfigUrl(remoteConfigUrl)
    valvoroStatisticTracker?.setEpgId(playerConfiguration.getEpgId())
    cafSender = remoteConfig.cafSender

    // Cancels any earlier discovery job so repeated calls leave only one running.
    cafScannerJob?.cancel()
    cafScannerJob = scope.launch(Dispatchers.Main) {
        startCastDiscoveryFromConfig()
    }

    withContext(Dispatchers.IO) {
        updateAdFoxLpdid()
    }

    playerConfiguration.errorIfNoFirstPlayOrAdAfterMsec?.let(::setupBufferingTimeoutChecker)

    initializePlayer()
}
