/*
 * Exposes SirenAdRollParamsKodable through SirenAdRollParams::class.kodable(), returning the same
 * singleton on each call.
 */
@file:JvmName("SirenAdRollParamsKodableKt")

package ru.valvoro.models

import kotlin.reflect.KClass
import pro.horovodovodo4ka.kodable.core.IKodable

@JvmName("SirenAdRollParamsKodable_kodable")
fun KClass<SirenAdRollParams>.kodable(): IKodable<SirenAdRollParams> = SirenAdRollParamsKodable
