package com.brirato.faceswap;

import android.content.DialogInterface;

final class HomePickListener implements DialogInterface.OnClickListener {
   final ActivityHome home;
   final int index;
   HomePickListener(ActivityHome h, int i) {
      home=h;
      index=i;
   }

   @Override
   public final void onClick(DialogInterface p1, int which) {
      // Same choices as HomeChoiceListener: 0 gallery, 1 camera, 2 sample photos for this slot.
      // Any other position does nothing.
      if (which == 0) {
         home.pickFromGallery(index);
      }
      if (which == 1) {
         home.captureFromCamera(index);
      }
      if (which == 2) {
         home.showSampleImages(index);
      }
   }
}
