/*
 * Static helpers over the system display metrics, plus a focusable dropdown popup;
 * Resources.getSystem means sizes describe the whole display rather than an app window.
 */
package platform;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/** The screen's size in pixels and dp conversion. */
public final class Screens {
    private Screens() {
    }

    public static int screenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int screenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    public static int dpToPx(int dp) {
        // Rounds to the nearest pixel, e.g. 10 dp at density 2.75 is 27.5, giving 28.
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /** Shows content in a wrap-content popup below the anchor. */
    public static PopupWindow showPopup(View anchor, View content) {
        // The last argument makes the popup focusable, so it receives key input such as back.
        PopupWindow window = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        window.showAsDropDown(anchor);
        return window;
    }
}
