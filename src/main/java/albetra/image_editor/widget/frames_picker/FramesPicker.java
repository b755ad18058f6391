/*
 * Frame picker: a panel built like the filter picker, inflating a layout, wrapping its
 * RecyclerView in a FramesHolder and creating a FrameAdapter whose callback hides the panel and
 * then passes the chosen frame id to the listener. Access to every frame comes from the frames
 * unlock flag, which is read once during construction. A static list holds the frame ids, and
 * EditorFrame defines them as int constants.
 */
package albetra.image_editor.widget.frames_picker;

import unlocks.UnlockState;

import frames.FrameAdapter;
import frames.FrameListener;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.Keep;
import androidx.recyclerview.widget.RecyclerView;

import viewbind.ViewFinder;

import holders.FramesHolder;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class FramesPicker extends FrameLayout {

    public FrameListener listener;


    public final FrameAdapter adapter;

    /**
     * Static, so every picker instance shares the same list, which the static block fills once,
     * when the class is initialized.
     */
    public static final FrameIdList frameIds = new FrameIdList();

    static {
        // Ids are added in ascending order, so index i holds id i + 1; for example, index 0 holds
        // FRAME_1, which is 1, and index 14 holds FRAME_15, which is 15.
        frameIds.add(EditorFrame.FRAME_1);
        frameIds.add(EditorFrame.FRAME_2);
        frameIds.add(EditorFrame.FRAME_3);
        frameIds.add(EditorFrame.FRAME_4);
        frameIds.add(EditorFrame.FRAME_5);
        frameIds.add(EditorFrame.FRAME_6);
        frameIds.add(EditorFrame.FRAME_7);
        frameIds.add(EditorFrame.FRAME_8);
        frameIds.add(EditorFrame.FRAME_9);
        frameIds.add(EditorFrame.FRAME_10);
        frameIds.add(EditorFrame.FRAME_11);
        frameIds.add(EditorFrame.FRAME_12);
        frameIds.add(EditorFrame.FRAME_13);
        frameIds.add(EditorFrame.FRAME_14);
        frameIds.add(EditorFrame.FRAME_15);
    }

    public final FramesHolder holder;

    public FramesPicker(Context context, AttributeSet attrs) {
        super(context, attrs, -1);

        View rootView = LayoutInflater.from(getContext())
                .inflate(2131492944, this, false);
        addView(rootView);
        // Fails with a NullPointerException that names the resource when the layout has no such
        // list view.
        RecyclerView recyclerView = (RecyclerView) ViewFinder.find(2131296962, rootView);
        if (recyclerView == null) {
            String message = "Missing required view with ID: ".concat(rootView.getResources().getResourceName(2131296962));
            throw new NullPointerException(message);
        }
        // The inflated root is expected to be a LinearLayout.
        LinearLayout layout = (LinearLayout) rootView;
        holder = new FramesHolder(recyclerView);

        boolean hasAllEffects = UnlockState.get(getContext()).framesUnlocked;
        // The callback hides the panel before it notifies, so a listener that reacts to the
        // selection sees the picker already gone.
        adapter = new FrameAdapter(hasAllEffects, frameId -> {
            hide();
            if (listener != null) listener.onSelected(frameId);
        });

    }

    public final void hide() {
        // Makes hide idempotent: a second call returns before the adapter is set again.
        if (getVisibility() == GONE) return;

        this.setVisibility(GONE);
        this.holder.recyclerView.setAdapter(null);

    }

    public void setListener(FrameListener listener) {
        this.listener = listener;
    }




    /**
     * Because the retention is SOURCE, the annotation is dropped from the compiled class, while
     * its fields stay ordinary int constants that callers can use.
     */
    @Retention(RetentionPolicy.SOURCE)
    @Keep
    public @interface EditorFrame {
        /**
         * Ids run from 1 to 15 without gaps, so none of them is 0.
         */
        int FRAME_1 = 1;
        int FRAME_2 = 2;
        int FRAME_3 = 3;
        int FRAME_4 = 4;
        int FRAME_5 = 5;
        int FRAME_6 = 6;
        int FRAME_7 = 7;
        int FRAME_8 = 8;
        int FRAME_9 = 9;
        int FRAME_10 = 10;
        int FRAME_11 = 11;
        int FRAME_12 = 12;
        int FRAME_13 = 13;
        int FRAME_14 = 14;
        int FRAME_15 = 15;
    }


}
