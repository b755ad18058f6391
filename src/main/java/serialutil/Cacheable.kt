package serialutil

/** A descriptor that keeps the set of its element names. */
interface Cacheable {
    val elementNames: Set<String>
}

/** The list as an array, e.g. of element descriptors. */
inline fun <reified T> List<T>.toDescriptorArray(): Array<T> = toTypedArray()
