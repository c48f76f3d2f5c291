/*
 * Wraps each element in an already computed Delayed, so no factory ever runs.
 */
@file:JvmName("DelayedArrayKt")

package ru.valvoro.core

val <E> Collection<E>.delayed: DelayedArray<E, E>
    get() = DelayedArray(map { Delayed(it) })
