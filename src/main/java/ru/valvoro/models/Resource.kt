/*
 * Immutable value pairing a resource URL with its FileType.
 */
package ru.valvoro.models

data class Resource (val url: String, val fileType: FileType)
