@file:JvmName("ExtensionKt")

package ru.valvoro.models

import java.text.SimpleDateFormat

/**
 * Функция для обработки преобразование строки в [Boolean]
 */
fun String.toBool(): Boolean = this == "1" || this == "true" || this == "yes"

/**
 * Функция для преобразование строки в [Double] с обработкой ошибки
 */
fun String.toDoubleSafety(): Double {
    // Blank and unparsable input both collapse to 0.0, so callers cannot tell them apart from a
    // real zero.
    if (isBlank()) return 0.0
    return try {
        toDouble()
    } catch (e: Exception) {
        0.0
    }
}

/**
 * Функция для преобразование строки в [Int] с обработкой ошибки
 */
fun String.toIntSafety(): Int {
    if (isBlank()) return 0
    return try {
        toInt()
    } catch (e: Exception) {
        0
    }
}

/**
 * Функция для обработки преобразование строки времени в секунды
 * @return время в секундах
 */
fun String.timeInterval(): Double? {
    // A blank string gives null, while a malformed string gives 0.0. Callers treat both as zero
    // through ?: 0.0.
    if (isBlank()) return null
    val coefficients = doubleArrayOf(1.0, 60.0, 3600.0)
    // The string is split into components and reversed so index 0 is seconds, 1 is minutes and 2
    // is hours. For example, "01:02:03.5" gives 3.5 + 2*60 + 1*3600 = 3723.5.
    val components = this.split(":").reversed()
    // A value with more than three components, such as "1:2:3:4", cannot be mapped to a
    // coefficient, so it yields 0.0.
    if (components.size > coefficients.size) return 0.0
    var value: Double = 0.0
    components.forEachIndexed { index, it ->
        try {
            val valueCoefficient = it.toDouble()
            val multiplier = coefficients[index]
            value += valueCoefficient * multiplier
        } catch (e: Exception) {
            // This is a non-local return from the function. One bad component, such as "1:xx",
            // makes the whole result 0.0 rather than a partial sum.
            return 0.0
        }
    }
    return value
}

/**
 * Фукнция для конвертации из ISO8601 формата времени, в timestamp
 */
fun String.toTimeStampISO8601(): Long {
    // The pattern needs a numeric offset such as +0300, so a "Z" suffix or a missing offset makes
    // parse throw. It uses the device default locale and time zone for everything the pattern does
    // not fix.
    return SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").parse(this).time
}
