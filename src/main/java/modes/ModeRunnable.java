package modes;

import albetra.image_editor.widget.image_editor.ImageEditor;

import app.editor.ImageLoaderThread;

/**
 * Brings the editor back to a saved mode after recreation (kind 1): in mode 2 the image at
 * imagePath is loaded again.
 */
public final class ModeRunnable implements Runnable {
    public final int mode;
    public final int kind;
    public final ImageEditor editor;

    public ModeRunnable(int mode, int kind, ImageEditor editor) {
        this.mode = mode;
        this.kind = kind;
        this.editor = editor;
    }

    @Override
    public void run() {
        if (kind == 1 && mode == 2 && editor.imagePath != null) {
            ImageLoaderThread loader = new ImageLoaderThread(editor, 0);
            editor.loadThread = loader;
            loader.start();
        }
    }
}
