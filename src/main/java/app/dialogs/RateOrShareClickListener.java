/*
 * Click handler for a dialog's buttons. Index 0 opens a store search through an ACTION_VIEW intent
 * on a market URI, and any other index calls ImageUtils.rateApp. Both branches do nothing, and
 * leave the dialog open, while the activity is finishing.
 */
package app.dialogs;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

public final class RateOrShareClickListener implements View.OnClickListener {
   public final int index;
   public final Activity activity;
   public final androidx.appcompat.app.AlertDialog dialog;

   public RateOrShareClickListener(Activity activity, androidx.appcompat.app.AlertDialog dialog, int index) {
      this.index = index;
      this.activity = activity;
      this.dialog = dialog;
   }

   @Override
   public final void onClick(View view) {
      androidx.appcompat.app.AlertDialog dialog = this.dialog;
      Activity activity = this.activity;
      switch (this.index) {
         case 0:
            if (!activity.isFinishing()) {
               Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("market://search?q=pub:Example Studio"));
               PackageManager packageManager = activity.getPackageManager();
               // resolveActivity returns null when no installed app handles market links. In that
               // case a long toast with the string resource is shown instead of calling
               // startActivity, which would throw ActivityNotFoundException.
               if (intent.resolveActivity(packageManager) != null) {
                  activity.startActivity(intent);
               } else {
                  Toast.makeText(activity.getApplicationContext(), 2131820677, Toast.LENGTH_LONG).show();
               }

               dialog.dismiss();
            }
            break;
         default:
            if (!activity.isFinishing()) {
               ImageUtils.rateApp(activity);
               dialog.dismiss();
            }
      }
   }
}
