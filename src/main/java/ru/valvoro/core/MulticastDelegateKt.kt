/*
 * Adds += and -= for registering and removing delegates, plus weak(), which wraps any value in a
 * WeakReference.
 */
@file:JvmName("MulticastDelegateKt")

package ru.valvoro.core

import java.lang.ref.WeakReference

inline operator fun <T> MulticastDelegate<T>.plusAssign(delegate: T) =
    addDelegate(delegate)

inline operator fun <T> MulticastDelegate<T>.minusAssign(delegate: T) =
    removeDelegate(delegate)

fun <T> T.weak(): WeakReference<T> {
    return WeakReference(this)
}
