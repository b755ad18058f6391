/*
 * Shows a string-resource toast built from the application context rather than the caller's
 * context.
 */
package toast;

import android.content.Context;
import android.widget.Toast;

public final class ToastHelper {
    private ToastHelper() {
    }

    public static void show(Context context, int resId, int length) {
        Toast.makeText(context.getApplicationContext(), resId, length).show();
    }
}
