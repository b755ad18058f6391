/*
 * Button handler shared by a dialog's options: each click dismisses the dialog, may pick a session
 * option through AppContainer.session.selectOption, then runs the supplied action. The index given
 * at construction decides the option. Indices 2 to 8 map to options 9 to 15, indices 9 to 17 map
 * to options 0 to 8, and any other index only dismisses and runs.
 */
package app.dialogs;

import android.view.View;

import app.data.AppContainer;

public final class DismissRunClickListener implements View.OnClickListener {
   public final int index;
   public final androidx.appcompat.app.AlertDialog dialog;
   public final Runnable action;

   public DismissRunClickListener(androidx.appcompat.app.AlertDialog dialog, Runnable action, int index) {
      this.index = index;
      this.dialog = dialog;
      this.action = action;
   }

   @Override
   public final void onClick(View view) {
      // In every case the action runs last, after dismiss and after any selectOption call, so it
      // runs with the option already selected. Example: index 5 gives option 5 + 7 = 12, and index
      // 12 gives option 12 - 9 = 3.
      switch (this.index) {
         case 0:
         case 1:
         case 18:
         case 19:
         case 20:
         case 21:
         case 22:
         case 23:
         case 24:
         case 25:
         case 26:
         case 27:
         case 28:
         // Indices 0, 1 and 18 to 28 behave exactly like default and select no option.
         default:
            this.dialog.dismiss();
            this.action.run();
            break;
         // Indices 2 through 8 select option index + 7.
         case 2:
            this.dialog.dismiss();
            AppContainer.session.selectOption(9);
            this.action.run();
            break;
         case 3:
            this.dialog.dismiss();
            AppContainer.session.selectOption(10);
            this.action.run();
            break;
         case 4:
            this.dialog.dismiss();
            AppContainer.session.selectOption(11);
            this.action.run();
            break;
         case 5:
            this.dialog.dismiss();
            AppContainer.session.selectOption(12);
            this.action.run();
            break;
         case 6:
            this.dialog.dismiss();
            AppContainer.session.selectOption(13);
            this.action.run();
            break;
         case 7:
            this.dialog.dismiss();
            AppContainer.session.selectOption(14);
            this.action.run();
            break;
         case 8:
            this.dialog.dismiss();
            AppContainer.session.selectOption(15);
            this.action.run();
            break;
         // From index 9 the mapping wraps to option index - 9, covering options 0 through 8.
         case 9:
            this.dialog.dismiss();
            AppContainer.session.selectOption(0);
            this.action.run();
            break;
         case 10:
            this.dialog.dismiss();
            AppContainer.session.selectOption(1);
            this.action.run();
            break;
         case 11:
            this.dialog.dismiss();
            AppContainer.session.selectOption(2);
            this.action.run();
            break;
         case 12:
            this.dialog.dismiss();
            AppContainer.session.selectOption(3);
            this.action.run();
            break;
         case 13:
            this.dialog.dismiss();
            AppContainer.session.selectOption(4);
            this.action.run();
            break;
         case 14:
            this.dialog.dismiss();
            AppContainer.session.selectOption(5);
            this.action.run();
            break;
         case 15:
            this.dialog.dismiss();
            AppContainer.session.selectOption(6);
            this.action.run();
            break;
         case 16:
            this.dialog.dismiss();
            AppContainer.session.selectOption(7);
            this.action.run();
            break;
         case 17:
            this.dialog.dismiss();
            AppContainer.session.selectOption(8);
            this.action.run();
      }
   }
}
