package app.tasks

import albetra.core.types.Screen
import android.app.Activity
import android.content.Intent
import android.content.IntentSender
import androidx.activity.result.ActivityResultRegistry
import androidx.activity.result.contract.ActivityResultContract
import app.data.AppContainer
import util.ImageFiles
import app.editor.ImageLoaderThread
import app.results.ResultSink
import albetra.image_editor.widget.image_editor.ImageEditor
import app.holder.FourValueHolder
import com.google.android.gms.internal.ads.cq
import java.io.Serializable

/**
 * Задачи диспетчеризации разнотипных действий.
 *
 * @property target целевой объект действия
 * @property index индекс или код элемента
 * @property payload полезная нагрузка действия
 * @property action код действия (см. константы ниже)
 */
class DispatchTask(
    val target: Any,
    val index: Int,
    val payload: Any,
    val action: Int
) : Runnable {

    /**
     * The argument order of payload and index is swapped, but both constructors fill the same
     * fields.
     */
    constructor(target: Any, payload: Any, index: Int, action: Int) : this(target, index, payload, action)

    override fun run() {
        when (action) {
            DISPATCH_GALLERY -> {
                val activity = (target as ActivityHolder).activity
                // editorFrom is captured before showScreen(7). The screen switch and panel reset
                // happen even when the file lookup below returns early.
                activity.editorFrom = activity.currentScreen
                activity.showScreen(Screen.EDITOR)
                activity.resetEditorPanels()
                val imageFile =
                    ImageFiles.getSavedImage(activity, payload as String) ?: return
                if (imageFile.exists()) {
                    val editor = (activity.binding!!.third as FourValueHolder).f as ImageEditor
                    val absolutePath = imageFile.absolutePath
                    // The editor is reset before the new index and path are set.
                    editor.reset()
                    editor.imageKey = index
                    editor.imagePath = absolutePath
                    // Прерываем предыдущую загрузку, если она ещё идёт.
                    val previousThread = editor.loadThread
                    // Any still-running loader is interrupted and dropped before the new one
                    // starts, so only one thread is kept in editor.loadThread.
                    if (previousThread != null && previousThread.isAlive) {
                        previousThread.interrupt()
                        editor.loadThread = null
                    }
                    val loaderThread = ImageLoaderThread(editor, 0)
                    editor.loadThread = loaderThread
                    loaderThread.start()
                }
            }

            DISPATCH_REGISTRY -> {
                val registry = target as ActivityResultRegistry
                val resultData = (payload as ActivityResultContract.SynchronousResult<*>).value
                // index is looked up as a request code; when no key is mapped to it, the result is
                // dropped. Without a registered callback the result is kept until one registers.
                registry.dispatchResult(index, resultData)
            }

            DISPATCH_REQUEST -> {
                val registry = target as ActivityResultRegistry
                val ex = payload as IntentSender.SendIntentException
                val intent = Intent()
                    .setAction("androidx.activity.result.contract.action.INTENT_SENDER_REQUEST")
                    .putExtra("androidx.activity.result.contract.extra.SEND_INTENT_EXCEPTION", ex)
                // Result code 0 equals Activity.RESULT_CANCELED. The intent carries the
                // SendIntentException as an extra.
                registry.dispatchResult(index, Activity.RESULT_CANCELED, intent)
            }

            DISPATCH_LEVEL -> {
                com.monetization.ads.exo.drm.f.a_2.e(
                    target as com.monetization.ads.exo.drm.f.a_2,
                    payload as com.monetization.ads.exo.drm.f,
                    index
                )
            }

            DISPATCH_SAVED_IMAGE -> {
                val holder = target as FourValueHolder
                val assetName = payload as String
                // The image is saved only while holder.f is set.
                if (holder.f as ActivityHolder? != null) {
                    AppContainer.session.saveImage(index, assetName)
                }
            }

            else -> {
                // Every code not listed, including values above 4, is delivered here as a result
                // to the sink.
                val sink = (target as cq).d as ResultSink
                sink.onResult(index, payload as Serializable)
            }
        }
    }

    companion object {
        const val DISPATCH_GALLERY = 0
        const val DISPATCH_REGISTRY = 1
        const val DISPATCH_REQUEST = 2
        const val DISPATCH_LEVEL = 3
        const val DISPATCH_SAVED_IMAGE = 4
    }
}
