/*
 * Mutable value holding a list of roll URL items and an optional promo string.
 */
package ru.valvoro.models

data class Roll(var urls: List<RollURLItem>, var promo: String? = null)
