/*
 * Exposes SirenAdRollKodable through SirenAdRoll::class.kodable(), so callers need not name the
 * object.
 */
@file:JvmName("SirenAdRollKodableKt")

package ru.valvoro.models

import kotlin.reflect.KClass
import pro.horovodovodo4ka.kodable.core.IKodable

@JvmName("SirenAdRollKodable_kodable")
fun KClass<SirenAdRoll>.kodable(): IKodable<SirenAdRoll> = SirenAdRollKodable
