// Stand-in for library code that R8 merged into app.holder.TaggedHolder (DivKit template):
// a parsed template.
package app.results

class ResultHolder
