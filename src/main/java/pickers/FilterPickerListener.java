package pickers;

import albetra.image_editor.filters.model.FilterType;
import albetra.image_editor.widget.ImageEditorSettings;

import filters.FilterListener;

/** The filter picker's listener: hands the chosen filter to the settings panel's editor bridge. */
public final class FilterPickerListener implements FilterListener {
    public final ImageEditorSettings owner;

    public FilterPickerListener(ImageEditorSettings owner) {
        this.owner = owner;
    }

    @Override
    public void onSelected(FilterType type) {
        onFilterSelected(type);
    }

    public void onFilterSelected(FilterType type) {
        if (owner.listener != null) {
            owner.listener.onFilterSelected(type);
        }
    }
}
