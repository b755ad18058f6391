package app.compat;

import android.os.Build;

public final class CompatUtils {
    /** The platform's API level. */
    public static int apiLevel() {
        return Build.VERSION.SDK_INT;
    }
}
