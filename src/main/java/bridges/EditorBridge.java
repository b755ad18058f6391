package bridges;

import android.graphics.Bitmap;

import albetra.image_editor.filters.model.FilterType;
import albetra.image_editor.widget.image_editor.ImageEditor;

/** Carries the settings panel's choices to the editor (target) and its save and close buttons to the editor's listener. */
public final class EditorBridge {
    public final ImageEditor target;

    /** kind: the caller's tag of this listener; nothing reads it. */
    public EditorBridge(int kind, ImageEditor target) {
        this.target = target;
    }

    public void onFilterSelected(FilterType type) {
        target.applyFilter(type);
    }

    public void onFilterChanged() {
        target.changed = true;
        target.refilter();
    }

    public void onFrameSelected(int frameId) {
        target.setFrame(frameId);
    }

    public void onStickerSelected(Bitmap sticker) {
        target.addSticker(sticker);
    }

    public void onCropSelected(int x, int y) {
        target.crop(x, y);
    }

    public void onSave() {
        if (target.listener != null) {
            target.listener.onSave(target);
        }
    }

    public void onClose() {
        if (target.listener != null) {
            target.listener.onClose(target);
        }
    }
}
