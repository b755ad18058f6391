// Library bridge for app.holder.TaggedHolder: reads SwipeDismissBehavior's package-private
// swipeDirection (material 1.3.0 has no getter), as the behavior's own accessibility action does.
package com.google.android.material.behavior

val SwipeDismissBehavior<*>.swipeDirection: Int get() = this.swipeDirection
