/*
 * Click handler that dismisses the given dialog and then runs the action. Index 0, index 1 and any
 * other value take identical steps, so the index never changes the result.
 */
package app.dialogs;

import android.view.View;

public final class DismissRunListener implements View.OnClickListener {
   public final int index;
   public final androidx.appcompat.app.AlertDialog dialog;
   public final Runnable action;

   public DismissRunListener(androidx.appcompat.app.AlertDialog dialog, Runnable action, int index) {
      this.index = index;
      this.dialog = dialog;
      this.action = action;
   }

   @Override
   public final void onClick(View view) {
      switch (this.index) {
         case 0:
         default:
            this.dialog.dismiss();
            this.action.run();
            break;
         case 1:
            this.dialog.dismiss();
            this.action.run();
      }
   }
}
