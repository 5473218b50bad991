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
      // Position 0 picks from the gallery, 1 captures with the camera and 2 offers the sample
      // photos. Other positions are ignored.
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
