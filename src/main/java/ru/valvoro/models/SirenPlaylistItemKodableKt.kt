/*
 * Lets Kotlin code get the SirenPlaylistItem decoder as SirenPlaylistItem::class.kodable; Java
 * sees the getter SirenPlaylistItemKodable_kodable.
 */
@file:JvmName("SirenPlaylistItemKodableKt")

package ru.valvoro.models

import kotlin.reflect.KClass

import pro.horovodovodo4ka.kodable.core.IKodable

@get:JvmName("SirenPlaylistItemKodable_kodable")
val KClass<SirenPlaylistItem>.kodable: IKodable<SirenPlaylistItem> get() = SirenPlaylistItemKodable
