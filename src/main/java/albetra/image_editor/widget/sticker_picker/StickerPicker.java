/*
 * One horizontal RecyclerView switches between two adapters. The pack adapter is refilled from
 * packs by showPacks(true); the sticker adapter is filled with "folder/name" asset paths when an
 * owned pack is tapped. Taps go through onItemClick, which either opens the pack and switches the
 * list to its stickers, or decodes the tapped sticker from assets and hands the bitmap to
 * listener. Lock state is read from UnlockState at bind time and again at tap time, and only packs
 * can be locked.
 */
package albetra.image_editor.widget.sticker_picker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import albetra.image_editor.model.StickerPack;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import bridges.EditorBridge;
import frames.FrameAdapter;
import platform.Screens;
import unlocks.UnlockState;

/**
 * Lists the sticker packs (showPacks(true)) or the stickers of the current pack, read from its
 * assets folder. An owned pack opens on a tap; a tapped sticker goes to the listener.
 */
public class StickerPicker extends FrameLayout {
    /** The stickers (asset paths) of the current pack. */
    public final Adapter adapter = new Adapter();
    /**
     * Same Adapter class as adapter, but it holds StickerPack items, and each cell shows the
     * pack's first sticker.
     */
    private final Adapter packAdapter = new Adapter();
    private final RecyclerView list;
    public List<StickerPack> packs = new ArrayList<>();
    public StickerPack currentPack;
    public EditorBridge listener;

    public StickerPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        list = new RecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        // The list fills the width and has a fixed height of 72dp, converted to pixels.
        addView(list, new LayoutParams(LayoutParams.MATCH_PARENT, Screens.dpToPx(72)));
    }

    public void showPacks(boolean show) {
        if (show) {
            // The pack list is rebuilt from packs on every showPacks(true), so changes to packs
            // appear the next time packs are shown.
            packAdapter.items.clear();
            packAdapter.items.addAll(packs);
            packAdapter.notifyDataSetChanged();
        }
        list.setAdapter(show ? packAdapter : adapter);
    }

    /**
     * A pack counts as locked when its productId is not among the purchased ids; sticker paths are
     * never locked.
     */
    private boolean isLocked(Object item) {
        return item instanceof StickerPack
                && !UnlockState.get(getContext()).purchasedIds.contains(((StickerPack) item).productId());
    }

    private String[] stickerNames(StickerPack pack) {
        try {
            return getContext().getAssets().list(pack.folder());
        } catch (IOException e) {
            // An unreadable folder yields no names, so its pack cell shows no image and the opened
            // pack shows no stickers.
            return new String[0];
        }
    }

    private Bitmap load(String path) {
        try (InputStream in = getContext().getAssets().open(path)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            // A missing asset gives a null bitmap, which a cell shows as empty and the listener
            // receives as it is.
            return null;
        }
    }

    private void onItemClick(Object item) {
        if (item instanceof StickerPack) {
            StickerPack pack = (StickerPack) item;
            // currentPack is the last opened pack, and its stickers replace the previous list
            // rather than being appended to it.
            currentPack = pack;
            adapter.items.clear();
            for (String name : stickerNames(pack)) {
                adapter.items.add(pack.folder() + "/" + name);
            }
            adapter.notifyDataSetChanged();
            showPacks(false);
        } else if (listener != null) {
            // Every item that is not a pack is an asset path string, so this cast holds for
            // stickers.
            listener.onStickerSelected(load((String) item));
        }
    }

    /** Cells of packs (their first sticker) or of stickers. */
    public final class Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public final ArrayList<Object> items = new ArrayList<>();

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return FrameAdapter.imageCell(parent);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // Binding casts the cell to ImageView, so FrameAdapter.imageCell must create one.
            ImageView view = (ImageView) holder.itemView;
            Object item = items.get(position);
            String path;
            if (item instanceof StickerPack) {
                String[] names = stickerNames((StickerPack) item);
                path = names.length > 0 ? ((StickerPack) item).folder() + "/" + names[0] : null;
            } else {
                path = (String) item;
            }
            view.setImageBitmap(path == null ? null : load(path));
            view.setAlpha(isLocked(item) ? 0.4f : 1f);
            view.setOnClickListener(v -> {
                // The position is read at tap time, not captured at bind time, because items can
                // change in between; a cell that is being removed reports NO_POSITION and is
                // ignored.
                int tapped = holder.getAdapterPosition();
                // The lock is checked again here, so a purchase made after binding takes effect
                // without a rebind.
                if (tapped != RecyclerView.NO_POSITION && !isLocked(items.get(tapped))) {
                    onItemClick(items.get(tapped));
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }
}
