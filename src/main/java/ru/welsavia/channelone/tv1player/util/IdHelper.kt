/*
 * Makes random six-digit strings from 100000 to 999998, because the upper bound is exclusive.
 */
package ru.welsavia.channelone.tv1player.util

import kotlin.jvm.JvmStatic
import kotlin.random.Random

object IdHelper {

    @JvmStatic
    fun generateErrorCode(): String {
        return Random.nextInt(100000, 999999).toString()
    }
}
