package editing;

import android.graphics.Bitmap;

import albetra.image_editor.widget.image_editor.ImageEditor;

/**
 * A filter run of the editor, on its filter thread: kind 0 applies the selected filter, kind 6
 * clears it and shows the image unfiltered. The result goes to the editor on the main thread;
 * a change made meanwhile (ImageEditor.revision) is run before the thread ends.
 */
public final class EditorTask implements Runnable {
    public final ImageEditor editor;
    public final int kind;

    public EditorTask(ImageEditor editor, int kind) {
        this.editor = editor;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 6) {
            editor.filterType = null;
        }
        Bitmap result;
        try {
            int revision;
            do {
                revision = editor.revision;
                if (editor.bitmap == null) {
                    return;
                }
                result = editor.filterProcessor.apply(editor, editor.filterType);
            } while (revision != editor.revision);
        } finally {
            editor.filterProcessor.busy = false;
        }
        final Bitmap shown = result;
        editor.post(() -> editor.showResult(shown));
    }
}
