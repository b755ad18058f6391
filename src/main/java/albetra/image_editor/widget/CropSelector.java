/*
 * Builds one equal-width, 48 dp button per ratio in the constructor. A tap moves the selected
 * state from selectedView to the tapped button and passes the ratio to listener, which stays null
 * until ImageEditorSettings.setListener assigns it.
 */
package albetra.image_editor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import albetra.core.R;

import bridges.EditorBridge;
import platform.Screens;

/** A row of aspect ratios; the tapped one is selected and the image is cropped to it. */
public class CropSelector extends LinearLayout {
    private static final int[][] RATIOS = {{1, 1}, {4, 3}, {3, 4}, {16, 9}, {9, 16}};

    public android.view.View selectedView;
    public EditorBridge listener;

    public CropSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
        for (int[] ratio : RATIOS) {
            TextView button = new TextView(context);
            button.setText(ratio[0] + ":" + ratio[1]);
            button.setGravity(Gravity.CENTER);
            button.setBackgroundResource(R.drawable.editor_choice);
            // Each lambda captures its own ratio array, so a tap reports that button's two
            // numbers, for example 16 and 9.
            button.setOnClickListener(view -> {
                if (selectedView != null) {
                    selectedView.setSelected(false);
                }
                view.setSelected(true);
                selectedView = view;
                if (listener != null) {
                    listener.onCropSelected(ratio[0], ratio[1]);
                }
            });
            addView(button, new LayoutParams(0, Screens.dpToPx(48), 1f));
        }
    }
}
