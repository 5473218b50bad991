/*
 * Loads one image's bitmap off the UI thread and finds faces in it with the platform FaceDetector,
 * storing a face rectangle for each as FacePoints on the image. The caller sets image and timer
 * before execute(). The timer starts in onPreExecute and is cancelled when the task finishes or is
 * cancelled. A weak reference to ActivityLocateFaces receives dismissProgress and then
 * onFacesDetected with the image. After a successful load, an odd width or zero detections give
 * the image one default FacePoints entry.
 */
package com.brirato.faceswap;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;
import android.media.FaceDetector;
import android.os.AsyncTask;
import android.os.CountDownTimer;

import com.brirato.vyslib.FacePoints;

import java.lang.ref.WeakReference;

final class FaceDetectTask extends AsyncTask<Object, Void, Void> {
   /**
    * Image to load and scan; the same object is handed to onFacesDetected afterwards.
    */
   ImageWithFaces image;
   CountDownTimer timer;
   int imageId;
   int faceId;

   private final String tag = "ActivityLocateFacesThread";
   WeakReference<ActivityLocateFaces> activityRef;

   public FaceDetectTask(ActivityLocateFaces aif) {
      activityRef = new WeakReference<ActivityLocateFaces>(aif);
   }

   private void logStatus(String str) {
      logStatusValue(str, 0);
   }

   /**
    * Logging is dropped once the task is cancelled or the activity has been garbage collected.
    */
   private void logStatusValue(String str, Integer val) {
      if (isCancelled()) {
         return;
      }

      ActivityLocateFaces a = activityRef.get();
      if (a != null) {
         FaceSwapApp.logEvent(tag, str, val, a);
      }
   }

   @Override
   protected final void onPreExecute() {
      // timer must be set before execute(); a null timer throws here on the UI thread.
      timer.start();
      super.onPreExecute();
   }

   @Override
   protected final void onCancelled(Void result) {
      // Cancellation stops the pending progress timer and hides any progress already shown;
      // AsyncTask skips onPostExecute then, so onFacesDetected isn't called.
      timer.cancel();

      ActivityLocateFaces a = activityRef.get();
      if (a != null) {
         a.dismissProgress();
      }
   }

   @Override
   protected final Void doInBackground(Object[] params) {
      if (isCancelled()) {
         return null;
      }

      final int memMiBytes = 1;
      // 1 * 1024 * 1024 = 1,048,576, passed as loadBitmap's first argument.
      final int mem_b = memMiBytes * 1024 * 1024;
      final int maxbytes = BitmapLimits.maxBitmapBytes();
      final Bitmap.Config c = Bitmap.Config.RGB_565;

      if (isCancelled()) {
         return null;
      }

      /*
       * Load bitmap, get face points
       */
      if (image != null) {
         final int out = image.loadBitmap(mem_b, maxbytes, c, false);
         // loadBitmap returns 1000 on success; any other code, or a null bitmap, is logged and
         // face detection is skipped.
         if (out != 1000 || image.bitmap == null) {
            logStatusValue("LoadBMPErr:" + out, out);
         } else {
            if (isCancelled()) {
               return null;
            }

            /*
             * --- Detect faces ---
             */
            if (image == null) {
               logStatus("DetFace_ImagePtsNull");
            } else {
               /*
                * Face detector requires even-width 565 bitmap
                */
               boolean foundOne = false;
               Bitmap bit1 = image.bitmap;
               int bwidth = bit1.getWidth();
               int bheight = bit1.getHeight();
               int numFaces;
               // FaceDetector needs an even width; with an odd width detection is skipped and the
               // default face below is used.
               boolean evenW = (bwidth%2)==0;
               if (evenW) {
                  FaceDetector detector = new FaceDetector(bwidth, bheight, ImageWithFaces.MAX_FACES);
                  FaceDetector.Face[] faces1 = new FaceDetector.Face[ImageWithFaces.MAX_FACES];

                  numFaces = detector.findFaces(bit1, faces1);
                  // Caps the count at the array length so the loop can't index past faces1.
                  if (numFaces > ImageWithFaces.MAX_FACES) {
                     numFaces = ImageWithFaces.MAX_FACES;
                  }

                  // faceCount changes only when faces are found; otherwise the fallback below sets
                  // it to 1.
                  if (numFaces > 0) {
                     image.faceCount = numFaces;
                  }

                  for (int i = 0; i < numFaces; i++) {
                     PointF midPt = new PointF();
                     faces1[i].getMidPoint(midPt);
                     final float eyesDistance = faces1[i].eyesDistance();

                     FacePoints facePts = new FacePoints();

                     RectF r1 = new RectF();
                     // The box around the eye midpoint is 2.66 eye distances wide, from 1 distance
                     // above to 2.25 below. For example, midpoint (200,150) with eye distance 40
                     // gives left 146.8, right 253.2, top 110, bottom 240.
                     r1.left = midPt.x - 1.33f * eyesDistance;
                     r1.right = midPt.x + 1.33f * eyesDistance;
                     r1.top = midPt.y - 1f * eyesDistance;
                     r1.bottom = midPt.y + eyesDistance * 2.25f;

                     // Each edge is clamped into [1, size-2]. For width 300, a left of -5 becomes
                     // 1 and a right of 320 becomes 298.
                     if (r1.left < 1) {
                        r1.left = 1;
                     }
                     if (r1.left >= (bwidth - 1)) {
                        r1.left = (bwidth - 2);
                     }
                     if (r1.right < 1) {
                        r1.right = 1;
                     }
                     if (r1.right >= (bwidth - 1)) {
                        r1.right = (bwidth - 2);
                     }

                     if (r1.top < 1) {
                        r1.top = 1;
                     }
                     if (r1.top >= (bheight - 1)) {
                        r1.top = (bheight - 2);
                     }
                     if (r1.bottom < 1) {
                        r1.bottom = 1;
                     }
                     if (r1.bottom >= (bheight - 1)) {
                        r1.bottom = (bheight - 2);
                     }
                     facePts.setFromRect(r1, bwidth, bheight);

                     image.setFacePoints(facePts, i);
                     foundOne = true;
                  }
               }

               // Fallback for an odd width or zero detections: one default FacePoints at index 0.
               if (!foundOne) {
                  image.faceCount = 1;
                  FacePoints pts = new FacePoints();
                  image.setFacePoints(pts, 0);
               }
            }
         }
      } else {
         logStatus("ImagePtsNull");
      }

      return null;
   }

   @Override
   protected final void onPostExecute(Void result) {
      super.onPostExecute(result);
      // Cancelling before the 500 ms mark means a fast task never shows progress; a slower one
      // gets it dismissed below.
      timer.cancel();

      if (isCancelled()) {
         return;
      }

      ActivityLocateFaces a = activityRef.get();
      if (a != null) {
         a.dismissProgress();

         if (image == null) {
            logStatus("imface_inthreadNULL");
         }
         // onFacesDetected is called even when image is null; that case is only logged first.
         a.onFacesDetected(image);
      } else {
         logStatus("activityRefNULL");
      }
   }
}
