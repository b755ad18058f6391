package holders;

import androidx.recyclerview.widget.RecyclerView;

/** Binding of the picker layouts (frames_picker, filter_picker): their list. */
public final class FramesHolder {
    public final RecyclerView recyclerView;

    public FramesHolder(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }
}
