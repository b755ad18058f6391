package pipeline;

import java.util.ArrayList;

import render.Viewport;

/**
 * A texture-producing step of the GPU filters: it takes the textures its sources hand it and
 * hands its own output on to its targets. A plain FilterNode is a bare source (the image the
 * engine uploads).
 */
public class FilterNode {
    public final ArrayList<FilterNode> targets = new ArrayList<>();

    /** Adds a target that receives this node's output. */
    public void join(FilterNode target) {
        if (!targets.contains(target)) {
            targets.add(target);
        }
    }

    public void onInputTexture(int texture, FilterNode source, boolean newData) {
    }

    public void setViewport(Viewport viewport) {
    }

    public void release() {
    }

    protected void emit(int texture, boolean newData) {
        for (FilterNode target : new ArrayList<>(targets)) {
            target.onInputTexture(texture, this, newData);
        }
    }
}
