package com.brirato.faceswap;

import android.content.DialogInterface;

final class HomeChoiceListener implements DialogInterface.OnClickListener {
   final ActivityHome home;
   final int index;
   HomeChoiceListener(ActivityHome h, int i) {
      home=h;
      index=i;
   }

   @Override
   public final void onClick(DialogInterface p1, int which) {
      // Position 0 picks an image, 1 captures one and 2 asks to clear the slot. Other positions
      // are ignored.
      if (which == 0) {
         home.pickImage(index);
      }
      if (which == 1) {
         home.captureImage(index);
      }
      if (which == 2) {
         home.askClearSlot(index);
      }
   }
}
