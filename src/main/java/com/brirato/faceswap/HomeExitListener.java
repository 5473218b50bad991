/*
 * Handles the home exit dialog: the positive and negative buttons both finish the home activity,
 * while neutral and any other button do nothing.
 */
package com.brirato.faceswap;

import android.content.DialogInterface;

final class HomeExitListener implements DialogInterface.OnClickListener {
   final ActivityHome home;
   HomeExitListener(ActivityHome h) {home=h;}
   @Override
   public final void onClick(DialogInterface dialogInterface, int which) {
      switch (which){
         case DialogInterface.BUTTON_NEUTRAL:
            break;
         case DialogInterface.BUTTON_NEGATIVE:
            home.finish();
            break;
         case DialogInterface.BUTTON_POSITIVE:
            home.finish();
            break;
      }
   }
}
