/*
 * Static helpers: one sets a bitmap as wallpaper for the given targets, the other zeroes a
 * toolbar's start title margin.
 */
package app.dialogs;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.widget.Toolbar;

import java.io.IOException;

public abstract class WallpaperUtils {
   public static void setWallpaper(WallpaperManager manager, Bitmap bitmap, int which) throws IOException {
      // A null crop rect uses the whole bitmap, and true allows backup. Any IOException propagates
      // to the caller.
      manager.setBitmap(bitmap, null, true, which);
   }

   public static void resetTitleMargin(Toolbar toolbar) {
      toolbar.setTitleMarginStart(0);
   }
}
