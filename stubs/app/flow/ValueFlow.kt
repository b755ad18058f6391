// Stand-in for library code that R8 merged into app.holder.TaggedHolder (kotlinx.coroutines Flow and FlowCollector).
package app.flow

interface ValueSink

interface ValueFlow {
    suspend fun collect(collector: ValueSink)
}
