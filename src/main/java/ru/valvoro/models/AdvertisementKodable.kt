/*
 * Singleton IKodable object bound to the Advertisement type.
 */
package ru.valvoro.models

import pro.horovodovodo4ka.kodable.core.IKodable

object AdvertisementKodable: IKodable<Advertisement> {}
