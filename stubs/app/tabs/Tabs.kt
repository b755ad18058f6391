// Stand-in for library code that R8 merged into app.holder.TaggedHolder (DivKit tabs and
// their selection listener).
package app.tabs

class Tab(val position: Int)

class TabBar(val selectedListener: Any?, val items: List<*>?)

interface TabCallback

interface TabSelectedListener {
    fun onTabSelected(tab: Tab)
    fun onTabReselected(tab: Tab)
}
