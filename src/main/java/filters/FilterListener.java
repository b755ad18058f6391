package filters;

import albetra.image_editor.filters.model.FilterType;

/** A filter row tapped in the filter picker (null: the original image). */
public interface FilterListener {
    void onSelected(FilterType type);
}
