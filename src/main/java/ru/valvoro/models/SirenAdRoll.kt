/*
 * Ad roll holding its params and item list; both fields are required and non-null.
 */
package ru.valvoro.models

class SirenAdRoll(
    val params: SirenAdRollParams,
    val items: List<SirenAdItem>
)
