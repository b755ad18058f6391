// Stand-in for library code that R8 merged into app.holder.TaggedHolder (DivKit storage action on error):
// ABORT stops the batch, SKIP records the error and goes on, IGNORE drops it.
package app.enums

enum class ErrorActions {
    ABORT, SKIP, IGNORE;

    companion object {
        @JvmStatic
        fun ordinalOf(code: Int): Int = entries[code].ordinal
    }
}
