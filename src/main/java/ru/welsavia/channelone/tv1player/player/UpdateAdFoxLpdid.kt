/*
 * Refreshes the AdFox lpdid using the configured id URL and the RetrofitSimpleClient client. It
 * does nothing when the fragment has no context.
 */
package ru.welsavia.channelone.tv1player.player

import ru.welsavia.channelone.tv1player.api.RetrofitSimpleClient
import ru.welsavia.channelone.tv1player.providers.AdFoxProvider

internal suspend fun ValvoroTVPlayerFragment.updateAdFoxLpdid() {
    context?.let {
        AdFoxProvider.updateLpdid(
            context = it,
            adfoxGetIdUrl = playerConfiguration.adfoxGetIdUrl,
            httpClient = RetrofitSimpleClient.getClient()
        )
    }
}
