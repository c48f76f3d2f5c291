/*
 * Lets Kotlin code get the SirenPlaylist decoder as SirenPlaylist::class.kodable.
 */
@file:JvmName("SirenPlaylistKodableKt")

package ru.valvoro.models

import kotlin.reflect.KClass

import pro.horovodovodo4ka.kodable.core.IKodable

@get:JvmName("SirenPlaylistKodable_kodable")
val KClass<SirenPlaylist>.kodable: IKodable<SirenPlaylist> get() = SirenPlaylistKodable
