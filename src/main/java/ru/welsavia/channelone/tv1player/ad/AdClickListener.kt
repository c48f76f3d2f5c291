/*
 * Callback interface that receives the URL of an ad the user clicked.
 */
package ru.welsavia.channelone.tv1player.ad

interface AdClickListener {

    fun onAdClicked(url: String)

}
