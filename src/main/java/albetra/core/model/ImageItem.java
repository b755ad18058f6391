package albetra.core.model;

import java.util.ArrayList;

/** One category of parts: its preview asset name and the names of its variants. */
public class ImageItem {
    private final String preview;
    private final ArrayList<String> items = new ArrayList<>();

    public ImageItem(String preview) {
        this.preview = preview;
    }

    public String getPreview() {
        return preview;
    }

    public ArrayList<String> getItems() {
        return items;
    }

    public void addItem(String name) {
        items.add(name);
    }
}
