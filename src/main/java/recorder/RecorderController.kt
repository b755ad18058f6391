package recorder

import android.content.Context
import android.os.ResultReceiver
import io.github.japskiddin.screenrecorder.ScreenRecorderListener
import io.github.japskiddin.screenrecorder.ScreenRecorderService

/**
 * The app's hold on the screen recording service: the context that starts and stops it, the
 * receiver handed to it, and the listener that receiver reports to.
 */
class RecorderController {
    @JvmField var context: Context? = null
    @JvmField var receiver: ResultReceiver? = null
    @JvmField var listener: ScreenRecorderListener? = null

    fun isRecording() = ScreenRecorderService.isRecording
}
