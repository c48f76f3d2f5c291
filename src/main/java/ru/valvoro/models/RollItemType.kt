/*
 * Roll item kinds; their exact lowercase names are what RollItemTypeKodable reads and writes.
 */
package ru.valvoro.models

enum class RollItemType {
    promo, com, prog, notSupported
}
