/*
 * Returns SirenAdItemKodable when called as SirenAdItem::class.kodable().
 */
package ru.valvoro.models

import kotlin.reflect.KClass
import pro.horovodovodo4ka.kodable.core.IKodable

@JvmName("SirenAdItemKodable_kodable")
fun KClass<SirenAdItem>.kodable(): IKodable<SirenAdItem> = SirenAdItemKodable
