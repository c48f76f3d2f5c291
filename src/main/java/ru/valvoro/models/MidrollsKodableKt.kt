/*
 * Exposes MidrollsKodable as the kodable extension property on Midrolls's KClass.
 */
@file:JvmName("MidrollsKodableKt")

package ru.valvoro.models

import kotlin.reflect.KClass
import pro.horovodovodo4ka.kodable.core.IKodable

val KClass<Midrolls>.kodable: IKodable<Midrolls> @JvmName("MidrollsKodable_kodable") get() = MidrollsKodable
