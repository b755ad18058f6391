package gles;

import gpu.GpuFilter;
import pipeline.FilterNode;

/**
 * A two-input program node: each source is registered at a slot (setInput), its texture is bound
 * as u_Texture0 or u_Texture1, and the node draws once every slot has delivered.
 */
public abstract class GlFilter extends GpuFilter {
    public final java.util.ArrayList<FilterNode> inputs = new java.util.ArrayList<>();
    private final int[] received = new int[2];
    private int receivedMask;

    public void setInput(FilterNode source, int slot) {
        inputs.remove(source);
        inputs.add(slot, source);
    }

    @Override
    public void onInputTexture(int texture, FilterNode source, boolean newData) {
        int slot = inputs.indexOf(source);
        if (slot < 0) {
            return;
        }
        received[slot] = texture;
        receivedMask |= 1 << slot;
        if (receivedMask == (1 << inputs.size()) - 1) {
            receivedMask = 0;
            draw(received);
            emit(this.texture, newData);
        }
    }
}
