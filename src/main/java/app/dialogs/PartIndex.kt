package app.dialogs

/** arrayIndex[0]: the layer whose colour tints only its drawn segment (the face). */
object PartIndex {
    @JvmField
    val arrayIndex = intArrayOf(2)
}
