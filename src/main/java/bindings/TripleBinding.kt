package bindings

import android.view.View

/**
 * A root and two of its views: the lists (categories, items) or the loading overlay (background,
 * spinner).
 */
class TripleBinding(@JvmField val root: View, @JvmField val first: View, @JvmField val second: View)
