/*
 * Lets Kotlin code get SirenPointKodable as SirenPoint::class.kodable; Java sees the getter
 * SirenPointKodable_kodable.
 */
@file:JvmName("SirenPointKodableKt")

package ru.valvoro.models

import kotlin.reflect.KClass

import pro.horovodovodo4ka.kodable.core.IKodable

@get:JvmName("SirenPointKodable_kodable")
val KClass<SirenPoint>.kodable: IKodable<SirenPoint> get() = SirenPointKodable
