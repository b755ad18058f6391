/*
 * Click handler that dismisses the dialog and then passes the bitmap to ImageUtils.setWallpaper
 * with a target code: index 0 passes 1, index 1 passes 2, and any other index passes 3.
 */
package app.dialogs;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;

public final class ShareBitmapClickListener implements View.OnClickListener {
   public final int index;
   public final androidx.appcompat.app.AlertDialog dialog;
   public final Activity activity;
   public final Bitmap bitmap;

   public ShareBitmapClickListener(androidx.appcompat.app.AlertDialog dialog, Activity activity, Bitmap bitmap, int index) {
      this.index = index;
      this.dialog = dialog;
      this.activity = activity;
      this.bitmap = bitmap;
   }

   @Override
   public final void onClick(View view) {
      // In every case the dialog is dismissed before setWallpaper is called.
      switch (this.index) {
         case 0:
            this.dialog.dismiss();
            ImageUtils.setWallpaper(this.activity, this.bitmap, 1);
            break;
         case 1:
            this.dialog.dismiss();
            ImageUtils.setWallpaper(this.activity, this.bitmap, 2);
            break;
         default:
            this.dialog.dismiss();
            ImageUtils.setWallpaper(this.activity, this.bitmap, 3);
      }
   }
}
