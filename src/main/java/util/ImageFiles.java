package util;

import android.content.Context;

import androidx.annotation.Nullable;

import java.io.File;
import java.io.IOException;

/** The app's image files: gallery images by name and the camera's picture. */
public final class ImageFiles {
    private ImageFiles() {
    }

    /** filesDir/gallery/name; a null name gives null. */
    public static File getSavedImage(Context context, @Nullable String name) {
        return name == null ? null : new File(new File(context.getFilesDir(), "gallery"), name);
    }

    private static File cameraFile(Context context) {
        return new File(new File(context.getFilesDir(), "camera"), "camera_image.jpg");
    }

    /** An empty file for the camera to write into, or null when it cannot be made. */
    @Nullable
    public static File createCameraFile(Context context) {
        File file = cameraFile(context);
        try {
            file.getParentFile().mkdirs();
            file.delete();
            return file.createNewFile() ? file : null;
        } catch (IOException e) {
            return null;
        }
    }

    /** The picture the camera wrote into the file of {@link #createCameraFile}, or null. */
    @Nullable
    public static File getAvatarFile(Context context) {
        File file = cameraFile(context);
        return file.exists() ? file : null;
    }
}
