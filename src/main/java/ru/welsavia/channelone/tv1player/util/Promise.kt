/*
 * Hands one value or one error to a single suspended caller of await, whichever side arrives
 * first. If emmit or emmitThrow runs before await, the item is stored and delivered as soon as
 * await installs its continuation, and a stored error takes precedence over a stored value. Once
 * await is suspended, emmit and emmitThrow resume it directly and cancel cancels it, each only
 * while the continuation is still active.
 */
package ru.welsavia.channelone.tv1player.util

import java.util.concurrent.CancellationException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.suspendCancellableCoroutine

class Promise<T> {

    /**
     * Wrapping the item lets a null T be stored and still be told apart from nothing having been
     * emitted.
     */
    private data class BreakawayValue<T>(val value: T)

    private var breakawayThrowable: BreakawayValue<Throwable>? = null
    private var breakawayValue: BreakawayValue<T>? = null
    private var continuation: CancellableContinuation<T>? = null

    fun emmit(item: T) {
        if (continuation == null) {
            breakawayValue = BreakawayValue(item)
            return
        }
        continuation?.apply {
            // An inactive continuation has already been resumed or cancelled, and resuming it
            // again would throw IllegalStateException.
            if (!isActive) return
            resume(item)
        }
    }

    fun emmitThrow(e: Throwable) {
        if (continuation == null) {
            breakawayThrowable = BreakawayValue(e)
            return
        }
        continuation?.apply {
            if (!isActive) return
            resumeWithException(e)
        }
    }

    fun cancel() {
        continuation?.apply {
            if (!isActive) return
            if (!isCancelled) {
                cancel(CancellationException())
            }
        }
    }

    suspend fun await(): T = coroutineScope {
        try {
            suspendCancellableCoroutine<T> { cont ->
                continuation = cont
                if (cont.isActive) {
                    // The error is checked first, so if both were stored before await, the caller
                    // gets the exception.
                    breakawayThrowable?.let { cont.resumeWithException(it.value) }
                        ?: breakawayValue?.let { cont.resume(it.value) }
                }
            }
        } catch (e: Exception) {
            // This also logs and rethrows the CancellationException raised when cancel is called.
            e.printStackTrace()
            throw e
        }
    }
}
