package ru.valvoro.ctc_android_adsdk

import kotlinx.coroutines.Deferred

// Awaits the deferreds in order; while the condition holds for a result, the next one is tried,
// falling back to the last accepted result when nothing further is available.
suspend fun <U> single(iterator: Iterator<Deferred<U>>, condition: suspend (U)->Boolean): U? {
    // An empty iterator, or a first result that is null, yields null.
    if (iterator.hasNext()) {
        val head = iterator.next()
        head?.let {
            val result = it.await()
            result?.let {
                if (condition(it)) {
                    // The condition asks to keep going; a null from the rest of the chain falls
                    // back to this accepted result.
                    val next = single(iterator, condition)
                    return next ?: it
                } else {
                    // A result failing the condition stops the chain, and later deferreds are
                    // never awaited.
                    return it
                }
            }
        }
    }
    return null
}
