/*
 * Lists one image cell per id in FramesPicker.frameIds and reports a tapped id through
 * FrameListener. Unless unlocked is set, positions 3 onward are dimmed and ignore taps. The check
 * runs again at tap time, so a change to unlocked affects taps at once but changes the look only
 * after a rebind.
 */
package frames;

import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import albetra.core.R;
import albetra.image_editor.widget.frames_picker.FramesPicker;

import platform.Screens;

/** Cells of the frames picker, one per FramesPicker.frameIds; beyond the first three, frames need the frames pack. */
public final class FrameAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public boolean unlocked;
    private final FrameListener onPick;

    public FrameAdapter(boolean unlocked, FrameListener onPick) {
        this.unlocked = unlocked;
        this.onPick = onPick;
    }

    private boolean isLocked(int position) {
        return !unlocked && position >= 3;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return imageCell(parent);
    }

    /** A 64 dp image cell, as the frames and sticker pickers show them. */
    public static RecyclerView.ViewHolder imageCell(ViewGroup parent) {
        ImageView view = new ImageView(parent.getContext());
        view.setLayoutParams(new RecyclerView.LayoutParams(Screens.dpToPx(64), Screens.dpToPx(64)));
        view.setScaleType(ImageView.ScaleType.FIT_CENTER);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ImageView view = (ImageView) holder.itemView;
        int frameId = (Integer) FramesPicker.frameIds.get(position);
        // Relies on the frame drawables having consecutive ids from frame_1: id 1 shows frame_1,
        // and id 4 shows frame_1 + 3.
        view.setImageResource(R.drawable.frame_1 + frameId - 1);
        view.setAlpha(isLocked(position) ? 0.4f : 1f);
        view.setOnClickListener(v -> {
            int tapped = holder.getAdapterPosition();
            if (tapped != RecyclerView.NO_POSITION && !isLocked(tapped)) {
                // The id is read at the tapped position, not the bound one, because the row may
                // have moved.
                onPick.onSelected((Integer) FramesPicker.frameIds.get(tapped));
            }
        });
    }

    @Override
    public int getItemCount() {
        return FramesPicker.frameIds.size();
    }
}
