/*
 * Reloads one image as only the region around a chosen face, off the UI thread, for
 * ActivityLocatePoints. The caller sets image, faceId and timer before execute(). The old bitmap
 * is recycled, the face rectangle is found against the full image size, and that region replaces
 * image.bitmap along with its width and height. onPostExecute dismisses progress and passes the
 * same image to onImageLoaded; cancellation only stops the timer and dismisses progress.
 */
package com.brirato.faceswap;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.CountDownTimer;

import com.brirato.vyslib.BitmapLoader;
import com.brirato.vyslib.BitmapResult;

import java.lang.ref.WeakReference;

final class PointsLoadTask extends AsyncTask<Object, Void, Void> {
   /**
    * Must be set before execute(); if it is null, the task only logs and then passes null to
    * onImageLoaded.
    */
   ImageWithFaces image = null;
   int faceId;
   int imageId;
   int pointIndex;
   CountDownTimer timer;

   private final String tag = "ActivityLocatePointsThread";
   WeakReference<ActivityLocatePoints> pointsActivityRef;

   public PointsLoadTask(ActivityLocatePoints aip) {
      pointsActivityRef = new WeakReference<ActivityLocatePoints>(aip);
   }

   @Override
   protected final void onPreExecute() {
      timer.start();
      super.onPreExecute();
   }

   private void logPointsStatus(String e) {
      logPointsStatusValue(e, 0);
   }

   private void logPointsStatusValue(String str, Integer val) {
      if (isCancelled()) {
         return;
      }
      ActivityLocatePoints a = pointsActivityRef.get();
      if (a != null) {
         FaceSwapApp.logEvent(tag, str, val, a);
      }
   }

   @Override
   protected final void onCancelled(Void result) {
      timer.cancel();

      ActivityLocatePoints a = pointsActivityRef.get();
      if (a != null) {
         a.dismissProgress();
      }
   }

   @Override
   protected final Void doInBackground(Object[] params) {
      if (isCancelled()) {return null;}
      final Bitmap.Config c = Bitmap.Config.RGB_565;
      final int maxbytes = BitmapLimits.maxBitmapBytes();
      if (isCancelled()) {return null;}

      /*
       * Load the region of the image around the chosen face
       */
      if (image != null) {
         final ImageWithFaces im = image;
         final int faceIndex = faceId;
         Point size = BitmapLoader.getImageSize(im.imageSource);
         // The old bitmap is recycled and dropped before the region loads, and the size is zeroed,
         // so a failed load leaves no bitmap and a 0x0 size.
         if (im.bitmap != null) {
            im.bitmap.recycle();
            im.bitmap = null;
         }
         im.height = 0;
         im.width = 0;
         // faceId must be a valid index into facePoints, or this throws; getRect is given the full
         // source size from getImageSize.
         RectF faceRect = im.facePoints[faceIndex].getRect(size.x, size.y);
         Rect rect = new Rect();
         // The float-to-int casts truncate toward zero, so a left edge of 12.7 becomes 12.
         rect.left = (int) faceRect.left;
         rect.right = (int) faceRect.right;
         rect.top = (int) faceRect.top;
         rect.bottom = (int) faceRect.bottom;
         // 1048576 is 1 MiB; status 1000 marks success, as checked below.
         BitmapResult result = BitmapLoader.loadRegion(im.imageSource, rect, 1048576, maxbytes, null,
               Boolean.valueOf(false), c);
         if (result.status == 1000) {
            im.bitmap = result.bitmap;
            im.width = im.bitmap.getWidth();
            im.height = im.bitmap.getHeight();
         }

         final int status = result.status;
         // image.bitmap is the same object as im.bitmap, so a failed load shows up here as null.
         if (status != 1000 || image.bitmap == null) {
            logPointsStatusValue("LoadBMPErr:" + status, status);
         }
      } else {
         logPointsStatus("ImagePtsNull");
      }
      return null;
   }

   @Override
   protected final void onPostExecute(Void result) {
      super.onPostExecute(result);
      timer.cancel();

      if (isCancelled()) {
         return;
      }

      ActivityLocatePoints a = pointsActivityRef.get();
      if (a != null) {
         a.dismissProgress();

         if (image == null) {
            logPointsStatus("imfacerefNULL");
         }
         // onImageLoaded gets the image even when loading failed or image is null, so the activity
         // must check the bitmap itself.
         a.onImageLoaded(image);
      } else {
         logPointsStatus("activityRefNULL");
      }
   }
}
