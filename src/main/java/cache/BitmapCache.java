package cache;

import android.graphics.Bitmap;
import android.util.LruCache;

/** Decoded images by name, bounded by their size in bytes. */
public class BitmapCache extends LruCache<String, Bitmap> {
    public BitmapCache(int maxBytes) {
        super(maxBytes);
    }

    @Override
    protected int sizeOf(String key, Bitmap value) {
        return value.getByteCount();
    }
}
