/*
 * Filter picker: a panel that inflates a layout holding a RecyclerView, wraps that list in a
 * FramesHolder and builds a FilterAdapter. The adapter's selection callback hides the panel first
 * and then passes the chosen type to the current listener, if one is set. The unlock state, read
 * once here, decides whether the adapter is built with every filter available.
 */
package albetra.image_editor.widget.filter_picker;

import unlocks.UnlockState;

import filters.FilterAdapter;
import filters.FilterListener;

import holders.FramesHolder;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import viewbind.ViewFinder;

public class FilterPicker extends FrameLayout {

    /**
     * May be null at any time; the selection callback checks for null before forwarding, so
     * selections made with no listener are simply dropped after hiding.
     */
    public FilterListener listener;

    public final FilterAdapter adapter;


    public final FramesHolder holder;

    public FilterPicker(Context context, AttributeSet attrs) {
        super(context, attrs, -1);

        // The layout is inflated with attachToRoot false and then added by hand, so rootView is
        // the layout's own root view and not this FrameLayout.
        View rootView = LayoutInflater.from(getContext())
                .inflate(2131492940, this, false);
        addView(rootView);
        RecyclerView recyclerView = (RecyclerView) ViewFinder.find(2131296961, rootView);
        // Fails fast, naming the missing resource in the NullPointerException, rather than
        // creating a holder around a null list.
        if (recyclerView == null) {
            String message = "Missing required view with ID: ".concat(rootView.getResources().getResourceName(2131296961));
            throw new NullPointerException(message);
        }
        // The inflated root is expected to be a LinearLayout.
        LinearLayout layout = (LinearLayout) rootView;
        holder = new FramesHolder(recyclerView);


        // Read only once, during construction, so an unlock that happens later is not seen by this
        // instance's adapter.
        boolean hasAllEffects = UnlockState.get(getContext()).filtersUnlocked;
        adapter = new FilterAdapter(hasAllEffects, type -> {
            hide();
            if (listener != null) {
                listener.onSelected(type);
            }
        });

    }

    public final void hide() {
        // The early return makes repeated calls harmless and keeps an already hidden panel from
        // touching its list again.
        if (getVisibility() == GONE) return;
        this.setVisibility(GONE);
        this.holder.recyclerView.setAdapter(null);


    }

    public void setDebug(boolean value) {
        adapter.debug = value;
        // Rebinds every row so that rows already on screen pick up the new debug flag.
        adapter.notifyDataSetChanged();

    }

    public void setListener(FilterListener listener) {
        this.listener = listener;
    }




}
