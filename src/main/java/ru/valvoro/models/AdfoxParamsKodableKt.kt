/*
 * Lets AdfoxParams::class.kodable() return AdfoxParamsKodable, under fixed JVM class and method
 * names.
 */
@file:JvmName("AdfoxParamsKodableKt")

package ru.valvoro.models

import kotlin.reflect.KClass

import pro.horovodovodo4ka.kodable.core.IKodable

@JvmName("AdfoxParamsKodable_kodable")
fun KClass<AdfoxParams>.kodable(): IKodable<AdfoxParams>
        = AdfoxParamsKodable
