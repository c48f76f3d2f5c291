/*
 * Declares the decoder that SirenPlaylistItemKodable uses for midrolls and contentrolls.
 */
package ru.valvoro.models

import pro.horovodovodo4ka.kodable.core.IKodable

object SirenPlaylistRollKodable : IKodable<SirenPlaylistRoll>
