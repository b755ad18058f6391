// Stand-in for library code that R8 merged into app.holder.TaggedHolder (DivKit's div view and its
// action handler).
package app.binding

interface ActionHandlerHolder {
    val actionHandler: Any?
}
