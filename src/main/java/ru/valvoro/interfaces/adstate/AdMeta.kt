package ru.valvoro.interfaces.adstate

/**
 * What is known of an ad before it plays; the kind of ad is told by the subtype.
 */
interface AdMeta
