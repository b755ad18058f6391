package app.dialogs;

import android.content.SharedPreferences;
import android.view.View;

import app.core.AppContainer;
import app.session.AppSession;

public final class ActionClickListener implements View.OnClickListener {
   public final int index;
   public final androidx.appcompat.app.j_2 dialog;

   public ActionClickListener(androidx.appcompat.app.j_2 dialog, int index) {
      this.index = index;
      this.dialog = dialog;
   }

   @Override
   public final void onClick(View view) {
      // Every index except 9 only dismisses.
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
         // Clears the locked-item rating flag once. Missing is treated as true, so a missing flag
         // is also written false. The write happens before dismiss.
         case 9:
            AppSession session = AppContainer.session;
            SharedPreferences preferences = (SharedPreferences)session.getSettings().store.preferences;
            if (preferences.getBoolean("PREF_LOCKED_ITEM_RATING", true)) {
               session.getSettings().store.putBoolean("PREF_LOCKED_ITEM_RATING", false);
            }

            this.dialog.dismiss();
            break;
      }
   }
}
