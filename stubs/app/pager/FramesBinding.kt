// Stand-in for library code that R8 merged into app.holder.TaggedHolder (ViewPager2's page-aware
// accessibility provider): the pager its page actions move.
package app.pager

import androidx.viewpager2.widget.ViewPager2

class FramesBinding(val viewPager: ViewPager2)
