/*
 * Home dialog button listener whose click does nothing beyond the dialog's own dismissal.
 */
package com.brirato.faceswap;

import android.content.DialogInterface;

final class HomeCancelListener implements DialogInterface.OnClickListener {
   final ActivityHome home;
   HomeCancelListener(ActivityHome h) {home=h;}
   @Override
   public final void onClick(DialogInterface p1, int p2) {
   }
}
