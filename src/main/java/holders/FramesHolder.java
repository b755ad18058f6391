package holders;

import androidx.recyclerview.widget.RecyclerView;

/** Binding of layout frames_picker: its list. */
public final class FramesHolder {
    public final RecyclerView recyclerView;

    public FramesHolder(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }
}
