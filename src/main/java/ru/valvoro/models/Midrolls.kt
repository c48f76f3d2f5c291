/*
 * Mutable midroll settings: start time, maximum count, frequencies, skip value and optional
 * explicit points.
 */
package ru.valvoro.models

class Midrolls(var startTime: Double? = 0.0,
               var maxMidrolls: Int? = 0,
               var freqTime: Double? = 0.0,
               var freqPoints: Double? = 0.0,
               var skipAdv: Double? = 0.0,
               var points: List<Double>? = null
)
