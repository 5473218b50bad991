package com.brirato.faceswap;

import android.content.DialogInterface;
import android.support.v4.app.NavUtils;

final class LocateFacesExitListener
    implements DialogInterface.OnClickListener {
   final ActivityLocateFaces activity;
   LocateFacesExitListener(ActivityLocateFaces a) {activity=a;}
   @Override
   public final void onClick(DialogInterface dialogInterface, int which) {
      // Only the positive button acts, navigating up from the activity. Neutral and negative do
      // nothing beyond closing the dialog.
      switch (which){
         case DialogInterface.BUTTON_POSITIVE:
            NavUtils.navigateUpFromSameTask(activity);
            break;
         case DialogInterface.BUTTON_NEUTRAL:
            break;
         case DialogInterface.BUTTON_NEGATIVE:
            break;
      }
   }
}
