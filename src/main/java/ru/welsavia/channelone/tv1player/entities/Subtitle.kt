/*
 * Holds a subtitle track and its label; whether it is valid depends only on the label being
 * non-null.
 */
package ru.welsavia.channelone.tv1player.entities

data class Subtitle(var track: String?, var label: String?) {
    fun isValid(): Boolean {
        return label != null
    }
}
