/*
 * Lets Kotlin code get SirenPlaylistRollKodable as SirenPlaylistRoll::class.kodable; Java sees the
 * getter SirenPlaylistRollKodable_kodable.
 */
@file:JvmName("SirenPlaylistRollKodableKt")

package ru.valvoro.models

import kotlin.reflect.KClass

import pro.horovodovodo4ka.kodable.core.IKodable

@get:JvmName("SirenPlaylistRollKodable_kodable")
val KClass<SirenPlaylistRoll>.kodable: IKodable<SirenPlaylistRoll> get() = SirenPlaylistRollKodable
