/*
 * Holds a value that is either given up front or produced on demand by a factory; value() runs the
 * factory on first use and caches the result, while calculatedValue() peeks without forcing it.
 */
package ru.valvoro.core

class Delayed<T> {
    constructor(value: T) {
        this.rawValue = Value.Calculated(value)
    }

    constructor(initializer: () -> T) {
        this.rawValue = Value.Lazy(initializer)
    }

    sealed class Value<T> {
        class Lazy<T>(val factory: () -> T) : Value<T>()
        class Calculated<T>(val value: T) : Value<T>()
    }

    val list: List<String> = mutableListOf()

    private var rawValue: Value<T>

    /**
     * If the factory throws, rawValue stays Lazy, so the next call runs the factory again.
     */
    fun value(): T {
        return when (val rawValue = this.rawValue) {
            is Value.Lazy -> {
                val factory = rawValue.factory
                val value = factory()
                this.rawValue = Value.Calculated(value)
                value
            }
            is Value.Calculated -> rawValue.value
        }
    }

    fun calculatedValue(): T? {
        return when (val rawValue = this.rawValue) {
            is Value.Lazy -> null
            is Value.Calculated -> rawValue.value
        }
    }
}
