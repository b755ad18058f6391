// Stand-in for library code that R8 merged into app.holder.TaggedHolder (a listener of a map of values).
package app.events

interface StoreListener {
    fun onMapUpdated(map: HashMap<*, *>)
}
