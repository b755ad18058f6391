// Stand-in for DivKit's action binder (bundled in Yandex Mobile Ads, not served): only what
// app.gallery.ui.ActionClickListener's kind 1 calls.
package app.actions

import android.view.View
import app.actions.context.ActionContext

interface ActionDispatcher {
    fun dispatch(context: ActionContext, target: View, actions: List<*>, reason: String)
}
