// Stand-in for library code that R8 merged into app.holder.TaggedHolder (DivKit storage errors):
// only what TaggedHolder calls.
package app.errors

class ErrorEntry(val message: String, val data: Any?, val cause: Exception)
