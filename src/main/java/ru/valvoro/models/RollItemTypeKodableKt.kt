/*
 * Exposes RollItemTypeKodable as the kodable extension property on RollItemType's KClass.
 */
@file:JvmName("RollItemTypeKodableKt")

package ru.valvoro.models

import kotlin.reflect.KClass
import pro.horovodovodo4ka.kodable.core.IKodable

val KClass<RollItemType>.kodable: IKodable<RollItemType> @JvmName("RollItemTypeKodable_kodable") get() = RollItemTypeKodable
