/*
 * Marker type for ad metadata that has no banner; it adds no members.
 */
package ru.valvoro.interfaces.adstate

interface NoBannerAdMeta : AdMeta
