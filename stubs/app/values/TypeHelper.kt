// Stand-in for library code that R8 merged into app.holder.TaggedHolder (DivKit TypeHelper).
package app.values

interface TypeHelper {
    fun defaultValue(): Any
    fun isTypeValid(value: Any): Boolean
}
