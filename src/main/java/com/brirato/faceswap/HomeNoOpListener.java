/*
 * Home dialog listener whose click handler is empty and does nothing.
 */
package com.brirato.faceswap;

import android.content.DialogInterface;

final class HomeNoOpListener implements DialogInterface.OnClickListener {
   final ActivityHome home;
   HomeNoOpListener(ActivityHome h) {home=h;}
   @Override
   public final void onClick(DialogInterface di, int wh) {}
}
