package app.holder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Holder of four values, in two forms. The editor layout's binding: c the editor root, d the
 * record button, e the ImageEditorSettings, f the ImageEditor. The state of the one-time move of
 * PREF_SAVED_IMAGES run by gallery.SaveGalleryTask: c the main-thread poster, d a weak reference
 * to the activity, e the stored part lists, f the listener (null once detached).
 */
public final class FourValueHolder {
    public Object c;
    public Object d;
    public Object e;
    public Object f;

    public FourValueHolder(Object root, Object recordButton, Object settings, Object editor, int tag) {
        c = root;
        d = recordButton;
        e = settings;
        f = editor;
    }

    public FourValueHolder(Object activity, Object ioExecutor, Object uiExecutor) {
        c = uiExecutor;
        d = new WeakReference<>(activity);
        e = new ArrayList<>();
    }
}
