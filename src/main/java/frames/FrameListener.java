package frames;

/** A frame (EditorFrame id) tapped in the frames picker. */
public interface FrameListener {
    void onSelected(int frameId);
}
