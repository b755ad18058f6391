// Stand-in for the receiver and listener of the io.github.japskiddin:screenrecorder library, which
// no registry serves here: own code written from the app's calls. The receiver travels to
// ScreenRecorderService in the start intent and hands the service's reports to the app's
// recorder.RecorderController listener on the handler's thread.
package io.github.japskiddin.screenrecorder

import android.os.Bundle
import android.os.Handler
import android.os.ResultReceiver
import recorder.RecorderController

/** What the app hears of a recording. */
interface ScreenRecorderListener {
    fun onRecordingStart()
    fun onRecordingError()
    fun onRecordingComplete(filePath: String)
}

class `ScreenRecorder$receiver$1`(private val recorder: RecorderController, handler: Handler) : ResultReceiver(handler) {

    override fun onReceiveResult(resultCode: Int, resultData: Bundle?) {
        val listener = recorder.listener ?: return
        when (resultCode) {
            ScreenRecorderService.RESULT_STARTED -> listener.onRecordingStart()
            ScreenRecorderService.RESULT_COMPLETED -> listener.onRecordingComplete(resultData!!.getString(ScreenRecorderService.EXTRA_FILE_PATH)!!)
            else -> listener.onRecordingError()
        }
    }
}
