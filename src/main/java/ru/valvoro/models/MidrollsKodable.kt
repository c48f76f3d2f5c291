/*
 * Declares MidrollsKodable as the IKodable object for the Midrolls type.
 */
package ru.valvoro.models

import pro.horovodovodo4ka.kodable.core.IKodable

object MidrollsKodable : IKodable<Midrolls>
