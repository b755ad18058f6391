/*
 * Loads a drawable resource through ResourcesCompat with the given theme and may return null; the
 * class holds only this static helper.
 */
package res;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;

public final class DrawableLoader {
    private DrawableLoader() {
    }

    @Nullable
    public static Drawable getDrawable(Resources resources, int id, @Nullable Resources.Theme theme) {
        return ResourcesCompat.getDrawable(resources, id, theme);
    }
}
