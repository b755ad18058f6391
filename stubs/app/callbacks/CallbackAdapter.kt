// Stand-in for library code that R8 merged into app.holder.TaggedHolder (play-services ListenerHolder.Notifier).
package app.callbacks

interface CallbackAdapter {
    fun notifyListener(listener: Any)
}
