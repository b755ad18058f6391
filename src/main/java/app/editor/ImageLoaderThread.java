package app.editor;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import albetra.image_editor.widget.image_editor.ImageEditor;

/**
 * Decodes the editor's imagePath, halving it until its longer side is at most 2048, and
 * hands it to the editor on the main thread unless interrupted.
 */
public final class ImageLoaderThread extends Thread {
    public final ImageEditor editor;

    /** kind: the caller's tag of this loader (0); nothing reads it. */
    public ImageLoaderThread(ImageEditor editor, int kind) {
        this.editor = editor;
    }

    @Override
    public void run() {
        String path = editor.imagePath;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > 2048) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        final Bitmap image = BitmapFactory.decodeFile(path, options);
        if (image != null && !isInterrupted()) {
            editor.post(() -> editor.setImage(image));
        }
    }
}
