/*
 * Exposes SirenDataKodable through SirenData::class.kodable() for class-based lookup.
 */
@file:JvmName("SirenDataKodableKt")

package ru.valvoro.models

import kotlin.reflect.KClass
import pro.horovodovodo4ka.kodable.core.IKodable

@JvmName("SirenDataKodable_kodable")
fun KClass<SirenData>.kodable(): IKodable<SirenData> = SirenDataKodable
