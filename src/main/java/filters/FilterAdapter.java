/*
 * Backs the filter picker list: each position shows filters[position], with the original image
 * (null) first, and a tap on an open row moves the selection and reports that type through
 * FilterListener. The lock state is read at bind time for the row's look and again at tap time, so
 * rows bound before unlocked changes keep their old look until they are rebound.
 */
package filters;

import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import albetra.core.R;
import albetra.image_editor.filters.model.FilterType;

import platform.Screens;

/**
 * Rows of the filter picker: the original image (null) and every FilterType. Without the filters
 * pack the GPU family (CARTOON..PRINT) is locked. Debug rows show the enum names.
 */
public final class FilterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * This holds one slot more than FilterType has; slot 0 stays null for the original, and the
     * constructor copies the enum into slots 1 onward.
     */
    public final FilterType[] filters = new FilterType[FilterType.values().length + 1];
    public boolean unlocked;
    public boolean debug;
    public int selectedPosition;
    private final FilterListener onPick;

    public FilterAdapter(boolean unlocked, FilterListener onPick) {
        this.unlocked = unlocked;
        this.onPick = onPick;
        System.arraycopy(FilterType.values(), 0, filters, 1, filters.length - 1);
    }

    public void select(int position) {
        int old = selectedPosition;
        selectedPosition = position;
        // Both rows are redrawn so the old one loses its highlight; tapping the row that is
        // already selected just redraws it.
        notifyItemChanged(old);
        notifyItemChanged(position);
    }

    private boolean isLocked(int position) {
        FilterType type = filters[position];
        // The original row is never locked.
        return !unlocked && type != null && type.ordinal() >= FilterType.CARTOON.ordinal();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView view = new TextView(parent.getContext());
        view.setLayoutParams(new RecyclerView.LayoutParams(Screens.dpToPx(96), Screens.dpToPx(56)));
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.BLACK);
        view.setBackgroundResource(R.drawable.editor_choice);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        TextView view = (TextView) holder.itemView;
        FilterType type = filters[position];
        view.setText(type == null ? view.getContext().getString(R.string.editor_original) : debug ? type.name() : type.toString());
        boolean locked = isLocked(position);
        view.setAlpha(locked ? 0.4f : 1f);
        view.setCompoundDrawablesWithIntrinsicBounds(0, locked ? R.drawable.item_lock : 0, 0, 0);
        view.setSelected(position == selectedPosition);
        view.setOnClickListener(v -> {
            // The position is read at tap time rather than captured at bind, since the row may
            // have moved; NO_POSITION means it is leaving the list.
            int tapped = holder.getAdapterPosition();
            if (tapped != RecyclerView.NO_POSITION && !isLocked(tapped)) {
                select(tapped);
                onPick.onSelected(filters[tapped]);
            }
        });
    }

    @Override
    public int getItemCount() {
        return filters.length;
    }
}
