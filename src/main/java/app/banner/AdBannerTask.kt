package app.banner

import app.dialogs.BitmapDecoder

/** The background step of an AdBannerLoader: decode every picture, then deliver on the main thread. */
class AdBannerTask(private val loader: AdBannerLoader) : Runnable {
    override fun run() {
        val resources = loader.context.resources
        val bitmaps = loader.imageIds.map { id ->
            val data = resources.openRawResource(id).use { it.readBytes() }
            BitmapDecoder.decode(loader.width, loader.height, data)
        }
        loader.uiExecutor.post {
            val callbacks = loader.callbacks ?: return@post
            loader.items.addAll(bitmaps)
            callbacks(loader.items)
        }
    }
}
