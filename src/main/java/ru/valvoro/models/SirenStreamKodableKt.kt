/*
 * Lets Kotlin code get SirenStreamKodable as SirenStream::class.kodable; Java sees the getter
 * SirenStreamKodable_kodable.
 */
@file:JvmName("SirenStreamKodableKt")

package ru.valvoro.models

import kotlin.reflect.KClass

import pro.horovodovodo4ka.kodable.core.IKodable

@get:JvmName("SirenStreamKodable_kodable")
val KClass<SirenStream>.kodable: IKodable<SirenStream> get() = SirenStreamKodable
