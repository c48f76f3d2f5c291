/*
 * Metadata for a VAST ad, with a mutable exclusivity flag set at construction.
 */
package ru.valvoro.interfaces.adstate

class VastAdMeta(isExclusive: Boolean) :AdMeta{
    var isExclusive = isExclusive
}
