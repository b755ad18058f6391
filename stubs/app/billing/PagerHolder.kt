// Stand-in for library code that R8 merged into app.holder.TaggedHolder (material TabLayout's
// ViewPagerOnTabSelectedListener): the pager a selected tab moves.
package app.billing

interface PagerHolder {
    fun setCurrentItem(item: Int)
}
