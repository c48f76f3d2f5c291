/*
 * Exposes SirenConfigKodable through SirenConfig::class.kodable() for callers working from the
 * class.
 */
@file:JvmName("SirenConfigKodableKt")

package ru.valvoro.models

import kotlin.reflect.KClass
import pro.horovodovodo4ka.kodable.core.IKodable

@JvmName("SirenConfigKodable_kodable")
fun KClass<SirenConfig>.kodable(): IKodable<SirenConfig> = SirenConfigKodable
