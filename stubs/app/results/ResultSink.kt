// Stand-in for an ads-library result sink (not served): only what app.tasks.DispatchTask calls.
package app.results

import java.io.Serializable

interface ResultSink {
    fun onResult(code: Int, value: Serializable)
}
