/*
 * Integer codes for permission-driven actions, with NONE as -1; source retention leaves nothing at
 * runtime.
 */
package albetra.core.types;

import androidx.annotation.Keep;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Keep
@Retention(RetentionPolicy.SOURCE)
public @interface PermissionType {
    int NONE = -1;
    int OPEN_CAMERA = 2;
    int OPEN_FILE_PICKER = 1;
    int SAVE_GALLERY_AVATAR = 3;
    int SAVE_VIDEO = 0;
}
