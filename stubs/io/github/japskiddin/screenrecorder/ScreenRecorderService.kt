// Stand-in for the service of the io.github.japskiddin:screenrecorder library, which no registry
// serves here: own code written from the app's calls. It records the screen through MediaProjection
// into an MP4 file with MediaRecorder and reports to the bundled ResultReceiver.
package io.github.japskiddin.screenrecorder

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.content.pm.ServiceInfo
import android.hardware.display.DisplayManager
import android.hardware.display.VirtualDisplay
import android.media.MediaRecorder
import android.media.projection.MediaProjection
import android.media.projection.MediaProjectionManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.ResultReceiver
import androidx.core.app.NotificationCompat
import java.io.File

/**
 * Started with EXTRA_RESULT_CODE_KEY / EXTRA_RESULT_DATA_KEY (the screen capture consent) and
 * EXTRA_BUNDLED_LISTENER, it records until stopService; ACTION_ATTACH_LISTENER only swaps the
 * receiver. The receiver gets RESULT_STARTED, RESULT_ERROR or RESULT_COMPLETED
 * (EXTRA_FILE_PATH).
 */
class ScreenRecorderService : Service() {

    private var receiver: ResultReceiver? = null
    private var projection: MediaProjection? = null
    private var display: VirtualDisplay? = null
    private var recorder: MediaRecorder? = null
    private var file: File? = null

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (intent == null) return START_NOT_STICKY
        receiver = intent.getParcelableExtra<ResultReceiver>("EXTRA_BUNDLED_LISTENER") ?: receiver
        if (intent.action == "ACTION_ATTACH_LISTENER" || isRecording) return START_NOT_STICKY
        try {
            startInForeground()
            startRecording(intent.getIntExtra("EXTRA_RESULT_CODE_KEY", 0), intent.getParcelableExtra("EXTRA_RESULT_DATA_KEY")!!)
            isRecording = true
            receiver?.send(RESULT_STARTED, null)
        } catch (e: Exception) {
            release()
            file?.delete()
            receiver?.send(RESULT_ERROR, null)
            stopSelf()
        }
        return START_NOT_STICKY
    }

    private fun startInForeground() {
        val manager = getSystemService(NotificationManager::class.java)!!
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(NotificationChannel(CHANNEL, "Screen recording", NotificationManager.IMPORTANCE_LOW))
        }
        val notification = NotificationCompat.Builder(this, CHANNEL)
            .setSmallIcon(android.R.drawable.presence_video_online)
            .setContentTitle("Screen recording")
            .setOngoing(true)
            .build()
        if (Build.VERSION.SDK_INT >= 29) {
            startForeground(1, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION)
        } else {
            startForeground(1, notification)
        }
    }

    private fun startRecording(resultCode: Int, data: Intent) {
        val metrics = resources.displayMetrics
        // Encoders want even sizes.
        val width = metrics.widthPixels and 1.inv()
        val height = metrics.heightPixels and 1.inv()
        val projection = getSystemService(MediaProjectionManager::class.java)!!.getMediaProjection(resultCode, data)
            ?: throw IllegalStateException("screen capture was not granted")
        this.projection = projection
        val dir = File(cacheDir, "Recordings")
        dir.mkdirs()
        val output = File(dir, "screen_" + System.currentTimeMillis() + ".mp4")
        file = output
        val recorder = if (Build.VERSION.SDK_INT >= 31) MediaRecorder(this) else MediaRecorder()
        this.recorder = recorder
        recorder.setVideoSource(MediaRecorder.VideoSource.SURFACE)
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
        recorder.setOutputFile(output.absolutePath)
        recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264)
        recorder.setVideoSize(width, height)
        recorder.setVideoFrameRate(30)
        recorder.setVideoEncodingBitRate(width * height * 5)
        recorder.prepare()
        // The projection ends when the user revokes it; that ends the recording too.
        projection.registerCallback(object : MediaProjection.Callback() {
            override fun onStop() {
                stopSelf()
            }
        }, Handler(Looper.getMainLooper()))
        display = projection.createVirtualDisplay(
            "ScreenRecorder", width, height, metrics.densityDpi,
            DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, recorder.surface, null, null
        )
        recorder.start()
    }

    override fun onDestroy() {
        if (isRecording) {
            isRecording = false
            try {
                recorder?.stop()
                release()
                receiver?.send(RESULT_COMPLETED, Bundle().apply { putString(EXTRA_FILE_PATH, file!!.absolutePath) })
            } catch (e: RuntimeException) {
                // stop() throws when nothing was recorded; the file is then unusable
                release()
                file?.delete()
                receiver?.send(RESULT_ERROR, null)
            }
        }
        super.onDestroy()
    }

    private fun release() {
        recorder?.release()
        recorder = null
        display?.release()
        display = null
        projection?.stop()
        projection = null
    }

    companion object {
        const val RESULT_STARTED = 1
        const val RESULT_COMPLETED = 2
        const val RESULT_ERROR = 3
        const val EXTRA_FILE_PATH = "EXTRA_FILE_PATH"
        private const val CHANNEL = "screen_recorder"

        /** True from a started recording until the service is destroyed. */
        @JvmStatic
        var isRecording = false
            private set
    }
}
