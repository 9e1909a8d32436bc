package ranges

import progression.ProgressionMath

/**
 * A progression of values of type `Int`.
 *
 * A progression is defined by its first element [first], its last element [last] and the non-zero [step].
 */
open class IntProgression
constructor
/**
 * Creates a progression from the specified [start], [endInclusive], and [step] values.
 */
(start: Int, endInclusive: Int, step: Int) : Iterable<Int> {
    // A step of Int.MIN_VALUE is rejected because -step would overflow, as toString needs it.
    init {
        if (step == 0) throw java.lang.IllegalArgumentException("Step must be non-zero.")
        if (step == Integer.MIN_VALUE) throw java.lang.IllegalArgumentException("Step must be greater than Int.MIN_VALUE to avoid overflow on negation.")
    }

    /**
     * The first element in the progression.
     */
    val first: Int = start

    /**
     * The last element in the progression.
     */
    val last: Int = ProgressionMath.lastElement(start, endInclusive, step)

    /**
     * The step of the progression.
     */
    val step: Int = step

    override fun iterator(): IntIterator = IntProgressionIterator(first, last, step)

    /**
     * Checks if the progression is empty.
     *
     * Progression with a positive step is empty if its first element is greater than the last element.
     * Progression with a negative step is empty if its first element is less than the last element.
     */
    open fun isEmpty(): Boolean = if (step > 0) first > last else first < last

    // All empty progressions are equal whatever their bounds or step. hashCode returns -1 for them
    // to stay consistent.
    override fun equals(other: Any?): Boolean =
        other is IntProgression && (isEmpty() && other.isEmpty() ||
                first == other.first && last == other.last && step == other.step)

    // For example, first 1, last 3, step 1 gives 31*(31*1+3)+1 = 1055.
    override fun hashCode(): Int =
        if (isEmpty()) -1 else (31 * (31 * first + last) + step)

    // A negative step is printed as downTo with its magnitude, for example "5 downTo 1 step 2" for
    // step -2.
    override fun toString(): String = if (step > 0) "$first..$last step $step" else "$first downTo $last step ${-step}"

    companion object {
        /**
         * Creates IntProgression within the specified bounds of a closed range.
         */
        fun fromClosedRange(rangeStart: Int, rangeEnd: Int, step: Int): IntProgression = IntProgression(rangeStart, rangeEnd, step)
    }
}
