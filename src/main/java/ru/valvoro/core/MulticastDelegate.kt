/*
 * Fans one call out to every registered delegate, holding each only weakly so that registration
 * does not keep it alive.
 */
package ru.valvoro.core

import java.lang.ref.WeakReference

class MulticastDelegate<T> {
    private val weakDelegates: MutableList<WeakReference<T>> = mutableListOf()

    fun addDelegate(delegate: T) {
        weakDelegates.add(delegate.weak())
    }

    fun removeDelegate(delegate: T) {
        weakDelegates.retainAll { it.get() !== delegate }
    }

    fun removeAllDelegates() {
        weakDelegates.clear()
    }

    operator fun invoke(invocation: (T) -> Unit) {
        // Entries whose targets were collected are dropped before the remaining ones are called in
        // insertion order.
        weakDelegates.retainAll { it.get() != null }
        for (reference in weakDelegates) {
            invocation(reference.get()!!)
        }
    }
}
