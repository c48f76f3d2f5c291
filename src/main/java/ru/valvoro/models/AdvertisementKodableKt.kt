/*
 * Lets Advertisement::class.kodable() return AdvertisementKodable, under fixed JVM class and
 * method names.
 */
@file:JvmName("AdvertisementKodableKt")

package ru.valvoro.models

import kotlin.reflect.KClass

import pro.horovodovodo4ka.kodable.core.IKodable

@JvmName("AdvertisementKodable_kodable")
fun KClass<Advertisement>.kodable(): IKodable<Advertisement>
        = AdvertisementKodable
