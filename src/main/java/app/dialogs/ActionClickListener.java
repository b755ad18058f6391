/*
 * Click handler for a dialog button: every index dismisses the dialog, and index 9 first clears
 * the PREF_LOCKED_ITEM_RATING flag in the shared session store.
 */
package app.dialogs;

import android.content.SharedPreferences;
import android.view.View;

import app.data.AppContainer;

public final class ActionClickListener implements View.OnClickListener {
   public final int index;
   public final androidx.appcompat.app.AlertDialog dialog;

   public ActionClickListener(androidx.appcompat.app.AlertDialog dialog, int index) {
      this.index = index;
      this.dialog = dialog;
   }

   @Override
   public final void onClick(View view) {
      switch (this.index) {
         case 0:
         case 1:
         case 2:
         case 3:
         case 4:
         case 5:
         case 6:
         case 7:
         case 8:
         case 10:
         default:
            this.dialog.dismiss();
            break;
         case 9:
            AppContainer session = AppContainer.session;
            SharedPreferences preferences = (SharedPreferences)session.store.getValue();
            // The lookup defaults to true, so an absent key is also written as false. Once the
            // flag is false, later clicks skip the write.
            if (preferences.getBoolean("PREF_LOCKED_ITEM_RATING", true)) {
               session.store.putBoolean("PREF_LOCKED_ITEM_RATING", false);
            }

            this.dialog.dismiss();
            break;
      }
   }
}
