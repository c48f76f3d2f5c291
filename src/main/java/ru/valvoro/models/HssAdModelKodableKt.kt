/*
 * Exposes HssAdModelKodable as the kodable extension property on HssAdModel's KClass.
 */
@file:JvmName("HssAdModelKodableKt")

package ru.valvoro.models

import kotlin.reflect.KClass
import pro.horovodovodo4ka.kodable.core.IKodable

val KClass<HssAdModel>.kodable: IKodable<HssAdModel> @JvmName("HssAdModelKodable_kodable") get() = HssAdModelKodable
