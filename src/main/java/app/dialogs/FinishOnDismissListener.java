/*
 * Dismiss handler that finishes the owning activity when its dialog closes. The isFinishing check
 * skips a second finish() when the activity is already shutting down.
 */
package app.dialogs;

import android.app.Activity;
import android.content.DialogInterface;

public final class FinishOnDismissListener implements DialogInterface.OnDismissListener {
   public final Activity activity;

   public FinishOnDismissListener(Activity activity) {
      this.activity = activity;
   }

   @Override
   public final void onDismiss(DialogInterface dialogInterface) {
      Activity activity = this.activity;
      boolean finishing = activity.isFinishing();
      if (!finishing) {
         activity.finish();
      }
   }
}
