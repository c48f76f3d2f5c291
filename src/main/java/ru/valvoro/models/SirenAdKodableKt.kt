/*
 * Returns SirenAdKodable when called as SirenAd::class.kodable().
 */
package ru.valvoro.models

import kotlin.reflect.KClass
import pro.horovodovodo4ka.kodable.core.IKodable

@JvmName("SirenAdKodable_kodable")
fun KClass<SirenAd>.kodable(): IKodable<SirenAd> = SirenAdKodable
