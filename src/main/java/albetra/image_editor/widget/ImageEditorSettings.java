/*
 * Inflates the panel layout, wraps its five panels in a PanelBinding and wires the pickers and
 * buttons in the constructor. A tool button calls show, which hides all five panels and makes one
 * of them visible. Save, close and frame choices are dropped while listener is null. The crop
 * selector and sticker picker get their listener only from setListener.
 */
package albetra.image_editor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import albetra.core.R;
import albetra.image_editor.model.StickerPack;
import albetra.image_editor.widget.filter_picker.FilterPicker;
import albetra.image_editor.widget.frames_picker.FramesPicker;
import albetra.image_editor.widget.sticker_picker.StickerPicker;

import java.util.ArrayList;

import bridges.EditorBridge;
import panels.PanelBinding;
import pickers.FilterPickerListener;

/**
 * The editor's tool panel: a row of tools, each showing one panel (binding: first CropSelector,
 * second FilterPicker, third FilterSettings, fourth FramesPicker, fifth StickerPicker), plus save
 * and close. Every choice goes to the listener, the editor's bridge.
 */
public class ImageEditorSettings extends LinearLayout {
    public final PanelBinding binding;
    /** The five sticker packs on sale; the owned ones are in UnlockState.purchasedIds. */
    public final ArrayList<StickerPack> stickerPacks = new ArrayList<>();
    public EditorBridge listener;

    public ImageEditorSettings(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.editor_settings, this);
        // The casts of binding.first through fifth below depend on this argument order.
        binding = new PanelBinding(findViewById(R.id.crop_selector), findViewById(R.id.filter_picker),
                findViewById(R.id.filter_settings), findViewById(R.id.frames_picker), findViewById(R.id.sticker_picker));
        for (int i = 1; i <= 5; i++) {
            // Pack i uses the id editor_sticker_pack_i and the asset folder stickers/i, for i from
            // 1 to 5.
            stickerPacks.add(new StickerPack("editor_sticker_pack_" + i, "stickers/" + i));
        }
        ((FilterPicker) binding.second).setListener(new FilterPickerListener(this));
        ((FramesPicker) binding.fourth).setListener(frameId -> {
            // The field is read at tap time, so a listener set later still gets frame choices.
            if (listener != null) {
                listener.onFrameSelected(frameId);
            }
        });
        ((StickerPicker) binding.fifth).packs = stickerPacks;
        findViewById(R.id.editor_crop).setOnClickListener(v -> show(binding.first));
        findViewById(R.id.editor_filters).setOnClickListener(v -> show(binding.second));
        findViewById(R.id.editor_adjust).setOnClickListener(v -> show(binding.third));
        findViewById(R.id.editor_frames).setOnClickListener(v -> show(binding.fourth));
        findViewById(R.id.editor_stickers).setOnClickListener(v -> show(binding.fifth));
        findViewById(R.id.editor_save).setOnClickListener(v -> {
            if (listener != null) {
                listener.onSave();
            }
        });
        findViewById(R.id.editor_close).setOnClickListener(v -> {
            if (listener != null) {
                listener.onClose();
            }
        });
    }

    /** Shows one panel and hides the others; a picker's list gets its adapter while shown. */
    private void show(View panel) {
        FilterPicker filterPicker = (FilterPicker) binding.second;
        FramesPicker framesPicker = (FramesPicker) binding.fourth;
        // The two pickers are hidden through their own hide, the other panels by setting GONE; the
        // chosen panel is then made visible.
        filterPicker.hide();
        framesPicker.hide();
        binding.first.setVisibility(GONE);
        binding.third.setVisibility(GONE);
        binding.fifth.setVisibility(GONE);
        panel.setVisibility(VISIBLE);
        // Panels are matched by reference. The settings panel is rebuilt with the current listener
        // each time it is shown, so its controls follow the filter chosen since it was last shown.
        if (panel == filterPicker) {
            filterPicker.holder.recyclerView.setAdapter(filterPicker.adapter);
        } else if (panel == framesPicker) {
            framesPicker.holder.recyclerView.setAdapter(framesPicker.adapter);
        } else if (panel == binding.third) {
            ((FilterSettings) panel).show(listener);
        } else if (panel == binding.fifth) {
            ((StickerPicker) panel).showPacks(true);
        }
    }

    /**
     * The crop selector and sticker picker get a copy of the reference here, so assigning the
     * listener field directly would not reach them.
     */
    public void setListener(EditorBridge listener) {
        this.listener = listener;
        ((CropSelector) binding.first).listener = listener;
        ((StickerPicker) binding.fifth).listener = listener;
    }

    /**
     * Only the filter picker receives the debug flag.
     */
    public void setDebug(boolean debug) {
        ((FilterPicker) binding.second).setDebug(debug);
    }
}
