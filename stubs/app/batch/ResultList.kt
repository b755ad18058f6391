// Stand-in for library code that R8 merged into app.holder.TaggedHolder (DivKit storage results):
// only what TaggedHolder calls.
package app.batch

import app.errors.ErrorEntry

class ResultList(val errors: List<ErrorEntry>)
