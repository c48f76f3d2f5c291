/*
 * Lets AdvPoint::class.kodable() return AdvPointKodable, under fixed JVM class and method names.
 */
@file:JvmName("AdvPointKodableKt")

package ru.valvoro.models

import kotlin.reflect.KClass

import pro.horovodovodo4ka.kodable.core.IKodable

@JvmName("AdvPointKodable_kodable")
fun KClass<AdvPoint>.kodable(): IKodable<AdvPoint>
        = AdvPointKodable
