/*
 * Zooms the view itself, not its image matrix. A pinch goes through the scale detector, whose
 * listener scales the whole view by the same amount on both axes, clamped between 1x and 4x.
 */
package albetra.image_editor.widget.image_editor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/** The editor's image view; a pinch zooms it between 1x and 4x. */
public class ImageViewTouch extends AppCompatImageView {
    private final ScaleGestureDetector scaleDetector;

    public ImageViewTouch(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Each scale event multiplies the current scale by the step's factor and then
                // clamps it: at 3.5x, a factor of 1.5 gives 5.25, which becomes 4.
                float scale = Math.max(1f, Math.min(4f, getScaleX() * detector.getScaleFactor()));
                setScaleX(scale);
                setScaleY(scale);
                return true;
            }
        });
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        // Returns true for every event so the view keeps getting the gesture's later pointer
        // events.
        return true;
    }
}
