/*
 * Raw-typed ArrayList subclass with no members of its own, used to hold frame ids.
 */
package albetra.image_editor.widget.frames_picker;

import java.util.ArrayList;

public final class FrameIdList extends ArrayList {
}
