/*
 * Home dialog listener that ignores the click; the dialog simply closes on its own.
 */
package com.brirato.faceswap;

import android.content.DialogInterface;

final class HomeIgnoreListener implements DialogInterface.OnClickListener {
   final ActivityHome home;
   HomeIgnoreListener(ActivityHome h) {home=h;}
   @Override
   public final void onClick(DialogInterface p1, int p2) {
   }
}
