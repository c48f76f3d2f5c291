/*
 * Singleton IKodable object bound to the AdvPoint type.
 */
package ru.valvoro.models

import pro.horovodovodo4ka.kodable.core.IKodable

object AdvPointKodable: IKodable<AdvPoint> {}
