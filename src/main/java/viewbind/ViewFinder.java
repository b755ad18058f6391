package viewbind;

import android.view.View;

import androidx.annotation.Nullable;

/** Looks a view up by id in a layout's root (the view-binding lookup, id first). */
public final class ViewFinder {
    private ViewFinder() {
    }

    @Nullable
    public static View find(int id, View root) {
        return root.findViewById(id);
    }
}
