/*
 * Top-level config; ad is optional and null when absent from the JSON.
 */
package ru.valvoro.models

class SirenConfig(
    val ad: SirenAd?
)
