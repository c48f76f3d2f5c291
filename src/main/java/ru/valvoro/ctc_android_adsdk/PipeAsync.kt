/*
 * Starts a global-scope coroutine that awaits the deferreds in order through single with the
 * condition.
 */
package ru.valvoro.ctc_android_adsdk

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async

fun <U, T: Collection<Deferred<U>>> T.pipeAsync(condition: suspend (U)->Boolean = {true}): Deferred<U?> {
    return GlobalScope.async {
        single(iterator(), condition)
    }
}
