// Stand-in for library code that R8 merged into app.holder.TaggedHolder (DivKit tabs):
// a tab's item with its action, the pager the tabs drive and the click handler that runs actions.
package app.divtabs

import androidx.viewpager.widget.ViewPager

class ItemHolder(val data: ItemData)

class ItemData(val action: TabAction?)

class TabAction(val isEnabled: Expression)

interface Expression {
    fun evaluate(resolver: Any?): Any
}

class TabsPagerHolder(val pager: ViewPager, val clickHandler: TabClickHandler)

class TabClickHandler(val context: BindingContext, val actionBinder: ActionBinder)

class BindingContext(val divView: Any?, val resolver: Any?)

interface ActionBinder {
    fun handleAction(divView: Any?, resolver: Any?, action: TabAction, reason: String, actionUid: String?, handler: Any?)
}
