package albetra.image_editor.widget.image_editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import albetra.core.R;
import albetra.image_editor.filters.model.FilterType;
import albetra.image_editor.nativelib.FiltersNative;
import app.holder.TaggedHolder;

import java.util.ArrayList;

import editing.EditorTask;
import engine.FilterEngine;

/**
 * The photo editor's canvas: holds the loaded image (bitmap, cropped from original), the filter
 * result (filtered) and the picture it shows and saves (mainBitmap: filter result, frame and
 * stickers). Mode 2 means an image is loaded.
 */
public class ImageEditor extends FrameLayout {
    /** The activity side: the settings panel's save and close buttons. */
    public interface Listener {
        void onSave(ImageEditor editor);

        void onClose(ImageEditor editor);
    }

    public static final class Binding {
        public final ImageViewTouch imageView;

        Binding(ImageViewTouch imageView) {
            this.imageView = imageView;
        }
    }

    // Centres, as fractions of the image, where the stickers go in turn.
    private static final float[][] STICKER_SPOTS = {{0.5f, 0.5f}, {0.25f, 0.25f}, {0.75f, 0.25f}, {0.25f, 0.75f}, {0.75f, 0.75f}};

    public final Binding binding;
    public final FilterEngine filterProcessor;
    public Listener listener;
    public int imageKey = -1;
    public String imagePath;
    public boolean changed;
    public int mode;
    private Bitmap original;
    public Bitmap bitmap;
    private Bitmap filtered;
    public Bitmap mainBitmap;
    public FiltersNative.Mat sourceMat;
    public FiltersNative.Mat resultMat;
    public Thread loadThread;
    public Thread filterThread;
    public Thread saveThread;
    public volatile FilterType filterType;
    /** Counts the changes a filter run has to follow (filter, its settings, the source). */
    public volatile int revision;
    public int frameId;
    public final ArrayList<Bitmap> stickers = new ArrayList<>();

    public ImageEditor(Context context, AttributeSet attrs) {
        super(context, attrs);
        ImageViewTouch imageView = new ImageViewTouch(context, null);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        binding = new Binding(imageView);
        filterProcessor = FilterEngine.get(context);
    }

    /** Forgets the image and every edit. */
    public void reset() {
        imageKey = -1;
        imagePath = null;
        changed = false;
        mode = 0;
        filterType = null;
        frameId = 0;
        stickers.clear();
        original = null;
        setSource(null);
        filtered = null;
        mainBitmap = null;
        binding.imageView.setImageBitmap(null);
    }

    public void releaseResources() {
        original = null;
        filtered = null;
        mainBitmap = null;
        sourceMat = null;
        resultMat = null;
        binding.imageView.setImageDrawable(null);
    }

    /** Runs an editing task on the filter thread. */
    public void runTask(Runnable task) {
        filterProcessor.busy = true;
        filterThread = new Thread(task);
        filterThread.start();
    }

    /** A loaded image (main thread): it becomes the source, and the chosen filter is applied. */
    public void setImage(Bitmap image) {
        loadThread = null;
        original = image;
        mode = 2;
        setSource(image);
        refilter();
    }

    /** Selects a filter (null: none); a run in progress picks the new choice up when it ends. */
    public void applyFilter(FilterType type) {
        filterType = type;
        changed = true;
        refilter();
    }

    /** Runs the selected filter again, as after a change of its settings. */
    public void refilter() {
        revision++;
        if (bitmap != null && !filterProcessor.isBusy()) {
            runTask(new EditorTask(this, filterType == null ? 6 : 0));
        }
    }

    /** The filter result (main thread). */
    public void showResult(Bitmap result) {
        filtered = result;
        render();
    }

    public void setFrame(int frameId) {
        this.frameId = frameId;
        changed = true;
        render();
    }

    public void addSticker(Bitmap sticker) {
        stickers.add(sticker);
        changed = true;
        render();
    }

    /** Crops the loaded image, centred, to the ratio x:y, then filters it again. */
    public void crop(int x, int y) {
        if (original == null) {
            return;
        }
        int w = original.getWidth(), h = original.getHeight();
        int cw = Math.min(w, h * x / y), ch = Math.min(h, w * y / x);
        changed = true;
        setSource(Bitmap.createBitmap(original, (w - cw) / 2, (h - ch) / 2, cw, ch));
        refilter();
    }

    /** Drops the old source's Mats unreleased: a filter run may still be reading them. */
    private void setSource(Bitmap source) {
        bitmap = source;
        revision++;
        sourceMat = null;
        resultMat = null;
    }

    /** Composes the filter result, the frame and the stickers into mainBitmap and shows it. */
    private void render() {
        if (filtered == null) {
            return;
        }
        int w = filtered.getWidth(), h = filtered.getHeight();
        int[] pixels = new int[w * h];
        filtered.getPixels(pixels, 0, w, 0, 0, w, h);
        TaggedHolder images = TaggedHolder.getInstance();
        if (frameId > 0) {
            Bitmap frame = images.loadCachedBitmap(getContext(), R.drawable.frame_1 + frameId - 1, Bitmap.Config.ARGB_8888);
            drawOver(pixels, w, h, frame, 0, 0, w, h);
        }
        int size = Math.min(w, h) / 4;
        for (int i = 0; i < stickers.size(); i++) {
            float[] spot = STICKER_SPOTS[i % STICKER_SPOTS.length];
            drawOver(pixels, w, h, stickers.get(i), (int) (spot[0] * w) - size / 2, (int) (spot[1] * h) - size / 2, size, size);
        }
        mainBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        mainBitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        binding.imageView.setImageBitmap(mainBitmap);
    }

    /** Draws art scaled into the rectangle over the pixels (source over, nearest sample). */
    private static void drawOver(int[] pixels, int w, int h, Bitmap art, int left, int top, int width, int height) {
        if (art == null || width <= 0 || height <= 0) {
            return;
        }
        int aw = art.getWidth(), ah = art.getHeight();
        int[] src = new int[aw * ah];
        art.getPixels(src, 0, aw, 0, 0, aw, ah);
        for (int y = Math.max(0, top); y < Math.min(h, top + height); y++) {
            for (int x = Math.max(0, left); x < Math.min(w, left + width); x++) {
                int s = src[(y - top) * ah / height * aw + (x - left) * aw / width];
                int a = s >>> 24;
                int d = pixels[y * w + x];
                int out = 0xff000000;
                for (int shift = 0; shift < 24; shift += 8) {
                    out |= ((((s >> shift) & 255) * a + ((d >> shift) & 255) * (255 - a)) / 255) << shift;
                }
                pixels[y * w + x] = out;
            }
        }
    }
}
