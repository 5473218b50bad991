/*
 * Home dialog button listener with an empty handler; a click only closes the dialog.
 */
package com.brirato.faceswap;

import android.content.DialogInterface;

final class HomeDismissListener implements DialogInterface.OnClickListener {
   final ActivityHome home;
   HomeDismissListener(ActivityHome h) {home=h;}
   @Override
   public final void onClick(DialogInterface p1, int p2) {
   }
}
