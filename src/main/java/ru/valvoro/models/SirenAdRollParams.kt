/*
 * Ad roll settings; both fields are optional and null when absent.
 */
package ru.valvoro.models

class SirenAdRollParams(
    val type: String?,
    val limiter: Int?
)
