package app.tasks

import android.content.Intent
import android.content.IntentSender
import app.common.ResultPair
import app.data.AppContainer
import app.dialogs.FileLookup
import app.editor.ImageLoaderThread
import app.results.ResultSink
import albetra.image_editor.widget.image_editor.ImageEditor
import com.google.android.gms.internal.ads.Xc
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
                activity.showScreen(7)
                activity.resetEditorPanels()
                val imageFile =
                    FileLookup.findImageFile(activity, payload as String) ?: return
                if (imageFile.exists()) {
                    val editor = (activity.binding!!.editorLayout as Xc).f as ImageEditor
                    val absolutePath = imageFile.absolutePath
                    // The editor is reset before the new index and path are set.
                    editor.reset()
                    editor.imageIndex = index
                    editor.imagePath = absolutePath
                    // Прерываем предыдущую загрузку, если она ещё идёт.
                    val previousThread = editor.loaderThread
                    // Any still-running loader is interrupted and dropped before the new one
                    // starts, so only one thread is kept in editor.loaderThread.
                    if (previousThread != null && previousThread.isAlive) {
                        previousThread.interrupt()
                        editor.loaderThread = null
                    }
                    val loaderThread = ImageLoaderThread(editor, 0)
                    editor.loaderThread = loaderThread
                    loaderThread.start()
                }
            }

            DISPATCH_REGISTRY -> {
                val registry = target as androidx.activity.l_2
                val resultData = (payload as ResultPair).second
                // index is looked up as a request code; when no key is mapped to it, the result is
                // dropped.
                val key = registry.a[index]
                if (key != null) {
                    val callback = registry.e_3[key]?.a
                    if (callback == null) {
                        // В этот момент ничего нельзя получить без регистрации метода
                        // обратного вызова. Поэтому сохраняем его вплоть до получения
                        // обратного вызова.
                        registry.g.remove(key)
                        registry.f.put(key, resultData)
                    } else {
                        // Пытаемся вернуть зарегистрированный результат только если
                        // ключ ещё активен.
                        if (registry.d.remove(key)) {
                            callback.g(resultData)
                        }
                    }
                }
            }

            DISPATCH_REQUEST -> {
                val component = target as androidx.activity.l_2
                val ex = payload as IntentSender.SendIntentException
                val intent = Intent()
                    .setAction("androidx.activity.result.contract.action.INTENT_SENDER_REQUEST")
                    .putExtra("androidx.activity.result.contract.extra.SEND_INTENT_EXCEPTION", ex)
                // Result code 0 equals Activity.RESULT_CANCELED. The intent carries the
                // SendIntentException as an extra.
                component.a(index, 0, intent)
            }

            DISPATCH_LEVEL -> {
                com.monetization.ads.exo.drm.f.a_2.e(
                    target as com.monetization.ads.exo.drm.f.a_2,
                    payload as com.monetization.ads.exo.drm.f,
                    index
                )
            }

            DISPATCH_OVERLAY -> {
                val holder = target as Xc
                val assetName = payload as String
                // The image is saved only while holder.f is set.
                if (holder.f as ActivityHolder? != null) {
                    AppContainer.session.preferences().saveImage(index, assetName)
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
        const val DISPATCH_OVERLAY = 4
    }
}
