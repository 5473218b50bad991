/*
 * Clears the home slot given at construction and then redraws all slots, whatever item was
 * clicked.
 */
package com.brirato.faceswap;

import android.content.DialogInterface;

final class HomeItemListener implements DialogInterface.OnClickListener {
   final ActivityHome home;
   final int index;
   HomeItemListener(ActivityHome h, int i) {
      home=h;
      index=i;
   }

   @Override
   public final void onClick(DialogInterface di, int which) {
      home.clearSlot(index);
      home.refreshAllSlots();
   }
}
