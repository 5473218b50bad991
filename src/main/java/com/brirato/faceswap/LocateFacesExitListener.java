package com.brirato.faceswap;

import android.content.DialogInterface;

final class LocateFacesExitListener
    implements DialogInterface.OnClickListener {
   final ActivityLocateFaces activity;
   LocateFacesExitListener(ActivityLocateFaces a) {activity=a;}
   @Override
   public final void onClick(DialogInterface dialogInterface, int which) {
      // Only the positive button acts, closing the activity with no result. Neutral and negative do
      // nothing beyond closing the dialog.
      switch (which){
         case DialogInterface.BUTTON_POSITIVE:
            activity.finish();
            break;
         case DialogInterface.BUTTON_NEUTRAL:
            break;
         case DialogInterface.BUTTON_NEGATIVE:
            break;
      }
   }
}
