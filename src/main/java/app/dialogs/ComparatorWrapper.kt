package app.dialogs

/** Orders values by the key [selector] gives; [kind] only tells the call sites apart. */
class ComparatorWrapper(private val selector: (Any?) -> Comparable<*>?, private val kind: Int) : Comparator<Any?> {
    override fun compare(a: Any?, b: Any?): Int = compareValuesBy(a, b, selector)
}
