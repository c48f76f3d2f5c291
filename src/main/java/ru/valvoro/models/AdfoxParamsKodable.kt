/*
 * Singleton IKodable object bound to the AdfoxParams type.
 */
package ru.valvoro.models

import pro.horovodovodo4ka.kodable.core.IKodable

object AdfoxParamsKodable: IKodable<AdfoxParams> {}
