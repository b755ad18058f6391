// Stand-in for library code that R8 merged into app.holder.TaggedHolder (kotlinx.coroutines SafeCollector):
// the collector run in the flow's context.
package app.flowinternal

import app.flow.ValueSink
import kotlin.coroutines.CoroutineContext

class SafeSink(val collector: ValueSink, val collectContext: CoroutineContext) : ValueSink {
    fun releaseIntercepted() {}
}
