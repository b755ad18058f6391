// Stand-in for library code that R8 merged into app.holder.TaggedHolder (androidx.core AccessibilityViewCommand):
// only what TaggedHolder calls.
package app.accessibility

import android.view.View

interface ViewCommand {
    fun perform(view: View): Boolean
}
