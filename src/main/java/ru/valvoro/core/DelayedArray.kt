/*
 * Read-only collection of lazily computed elements in which each entry is a Delayed; a transform
 * is wrapped around every source entry so it runs only when that element is read and is then
 * cached, and map stacks another lazy layer on top.
 */
package ru.valvoro.core

class DelayedArray<BaseType, TargetType>(
    base: List<Delayed<BaseType>>,
    transform: ((BaseType) -> TargetType)? = null
) : Collection<TargetType> {

    /**
     * Without a transform the source entries are kept as they are, so cached values are shared
     * with the source list.
     */
    val base: List<Delayed<TargetType>> = if (transform == null) {
        base.filterIsInstance<Delayed<TargetType>>()

    } else {
        base.map { delayed -> Delayed<TargetType> { transform(delayed.value()) } }
    }

    override val size: Int
        get() = base.size

    fun firstOrNull(): TargetType? {
        return base.firstOrNull()?.value()
    }

    /**
     * An empty list gives lastIndex -1, and getOrNull then returns null.
     */
    fun lastOrNull(): TargetType? {
        return base.getOrNull(base.lastIndex)?.value()
    }

    /**
     * Each action gets the index and a bound value() reference, so the action decides whether the
     * element is computed.
     */
    fun forEachIndexed(action: (Pair<Int, () -> TargetType>) -> Unit) {
        base.forEachIndexed { index, delayed -> action(index to delayed::value) }
    }

    operator fun get(i: Int): TargetType {
        return base[i].value()
    }

    override fun isEmpty(): Boolean = base.isEmpty()

    override fun iterator(): SdkIterator = SdkIterator()

    inner class SdkIterator : Iterator<TargetType> {
        private var currentIndex = 0

        override fun hasNext(): Boolean = currentIndex < size

        override fun next(): TargetType {
            val r = get(currentIndex)
            ++currentIndex
            return r
        }
    }

    fun <V> map(transform: (TargetType) -> V): DelayedArray<TargetType, V> {
        return DelayedArray(base, transform)
    }

    override fun contains(element: TargetType): Boolean {
        return false
    }

    override fun containsAll(elements: Collection<TargetType>): Boolean {
        return false
    }
}
