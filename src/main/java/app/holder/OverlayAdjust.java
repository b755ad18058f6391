package app.holder;

import android.content.Context;

import overlay.TextureOverlay;

/** Paper grain: a texture laid over the image in soft light. */
public final class OverlayAdjust extends TextureOverlay {
    public OverlayAdjust(Context context, int drawableRes) {
        super(context, drawableRes, 4);
    }
}
