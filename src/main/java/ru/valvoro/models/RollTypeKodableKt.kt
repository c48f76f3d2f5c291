/*
 * Returns RollTypeKodable when called as RollType::class.kodable().
 */
package ru.valvoro.models

import kotlin.reflect.KClass
import pro.horovodovodo4ka.kodable.core.IKodable

@JvmName("RollTypeKodable_kodable")
fun KClass<RollType>.kodable(): IKodable<RollType> = RollTypeKodable
