/*
 * On dialog dismiss, stops any animation on the binding's image and shuts down the media player if
 * there is one.
 */
package app.dialogs;

import android.content.DialogInterface;
import android.media.MediaPlayer;

import multi.MultiBinding;

public final class MediaDismissListener implements DialogInterface.OnDismissListener {
   public final MultiBinding holder;
   public final MediaPlayer player;

   public MediaDismissListener(MultiBinding holder, MediaPlayer player) {
      this.holder = holder;
      this.player = player;
   }

   @Override
   public final void onDismiss(DialogInterface dialogInterface) {
      this.holder.image.clearAnimation();
      MediaPlayer player = this.player;
      // A null player is skipped. A playing player is stopped before release, and after release it
      // must not be used again.
      if (player != null) {
         boolean playing = player.isPlaying();
         if (playing) {
            player.stop();
         }

         player.release();
      }
   }
}
