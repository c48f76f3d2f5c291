/*
 * Lets callers reach the SirenAdModelKodable singleton through SirenAdModel::class.kodable().
 */
@file:JvmName("SirenAdModelKodableKt")

package ru.valvoro.models

import kotlin.reflect.KClass
import pro.horovodovodo4ka.kodable.core.IKodable

@JvmName("SirenAdModelKodable_kodable")
fun KClass<SirenAdModel>.kodable(): IKodable<SirenAdModel> = SirenAdModelKodable
