package com.brirato.faceswap;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.CountDownTimer;

import java.lang.ref.WeakReference;

/**
 * Loads the first image and, when imageCount is 2, the second image. It hands them to the native
 * side and renders one output bitmap. Fields are set before execute(), and timer must be non-null
 * because onPreExecute starts it.
 */
final class FaceSwapTask extends AsyncTask<Object, Object, Bitmap> {
   int pixelBudget;
   int maxBytes;

   ImageWithFaces firstImage;
   ImageWithFaces secondImage;
   int imageCount; // 2 when the second image takes part
   int outputLayout; // 0 first only, 1 second only, 2 and 3 both images side by side

   FaceMapping faceMap;
   CountDownTimer timer;

   private int outWidth;
   private int outHeight;

   private final String tag = "ActivityEditorThead";
   final WeakReference<ActivityEditor> editorRef;

   @Override
   protected final Bitmap doInBackground(Object[] params) {
      if (firstImage == null) {
         reportStatus("imagesin_null");
         return null;
      }

      /*
       * Use a lower resolution when both images are combined into one output.
       */
      if(outputLayout>1) {
         // Both images share one output, so each load is capped at 66% of the requested size. For
         // example, a budget of 1,000,000 pixels becomes 660,000.
         pixelBudget = (int) (.66f * pixelBudget);
         maxBytes = (int) (.66f * maxBytes);
      }
      /*
       * First image: load bitmap and face points
       */
      if (!firstImage.isLoaded()) {
         // Status 1000 is success, and points and thumbnail are loaded only after it. Any failure
         // is logged and falls through; a null bitmap ends the task below.
         final int bitmapStatus = firstImage.loadBitmap(pixelBudget, maxBytes, Bitmap.Config.RGB_565, true);
         if (bitmapStatus == 1000) {
            if (isCancelled()) {
               return null;
            }

            final int pointsStatus = firstImage.readPoints();
            if (pointsStatus == 0) {
               if (isCancelled()) {
                  return null;
               }
               final int thumbStatus = firstImage.loadThumbnail();
               if (thumbStatus != 0) {
                  reportStatusValue("LoadThumb1:" + Integer.toString(thumbStatus), thumbStatus);
               }
            } else {
               reportStatusValue("LoadPts1:" + Integer.toString(pointsStatus), pointsStatus);
            }
         } else {
            reportStatusValue("LoadBMP1:" + Integer.toString(bitmapStatus), bitmapStatus);
         }

         if (isCancelled()) {
            return null;
         }

         // A failed load leaves bitmap null. Stop here, before the native call and the size switch
         // dereference it.
         if (firstImage.bitmap == null) {
            return null;
         }

         // Slot 0 is the first image and slot 1 the second. Only a nonzero native result is logged.
         final int nativeStatus = ActivityEditor.ncsetsrc(0,
               firstImage.bitmap,
               firstImage.faceCount,
               firstImage.getPointsArray());
         reportNativeCall("ndksetsrc1", nativeStatus);
      }

      if (isCancelled()) {
         return null;
      }

      /*
       * Second image: load bitmap and face points
       */
      if (imageCount == 2) {
         // An image that is already loaded is not reloaded or sent to the native side again.
         if (!secondImage.isLoaded()) {
            final int bitmapStatus = secondImage.loadBitmap(pixelBudget, maxBytes, Bitmap.Config.RGB_565, true);
            if (bitmapStatus == 1000) {
               if (isCancelled()) {
                  return null;
               }

               final int pointsStatus = secondImage.readPoints();
               if (pointsStatus == 0) {
                  if (isCancelled()) {
                     return null;
                  }
                  final int thumbStatus = secondImage.loadThumbnail();
                  if (thumbStatus != 0) {
                     reportStatusValue("LoadThumb2:" + Integer.toString(thumbStatus), thumbStatus);
                  }
               } else {
                  reportStatusValue("LoadPts2:" + Integer.toString(pointsStatus), pointsStatus);
               }
            } else {
               reportStatusValue("LoadBMP2:" + Integer.toString(bitmapStatus), bitmapStatus);
            }

            if (isCancelled()) {
               return null;
            }

            if (secondImage.bitmap == null) {
               return null;
            }

            final int nativeStatus = ActivityEditor.ncsetsrc(1,
                  secondImage.bitmap,
                  secondImage.faceCount,
                  secondImage.getPointsArray());
            reportNativeCall("ndksetsrc2", nativeStatus);
         }
      }

      if (isCancelled()) {
         return null;
      }

      /*
       * Output size depends on the layout
       */
      if (!isCancelled()) {
         // Layouts 1 and 3 read secondImage.bitmap, so they need a loaded second image.
         switch (outputLayout) {
            case 0:
               this.outWidth = this.firstImage.bitmap.getWidth();
               this.outHeight = firstImage.bitmap.getHeight();
               break;
            case 1:
               this.outWidth = this.secondImage.bitmap.getWidth();
               this.outHeight = this.secondImage.bitmap.getHeight();
               break;
            // The first image keeps its full height and the second is scaled to it, side by side. For
            // example, first 600x800 and second 400x500 give scale 1.6, second width 640 and
            // output 1240x800.
            case 2:
               int widthFull = firstImage.bitmap.getWidth();
               int heightFull = firstImage.bitmap.getHeight();
               this.outHeight = heightFull;   // Set BMP height to height of first image, so face detail is not lost.

               int thumbHeightFull = this.secondImage.bitmap.getHeight();
               int heightThumb = this.outHeight;
               float scale = (float) heightThumb / thumbHeightFull;
               int widthThumb = (int) (this.secondImage.bitmap.getWidth() * scale);
               this.outWidth = widthFull + widthThumb;
               break;
            // The second image keeps its full height and the first is scaled to match. For example,
            // first 600x800 and second 400x500 give scale 0.625, first width 375 and output
            // 775x500.
            case 3:
               int widthFull1 = firstImage.bitmap.getWidth();
               int heightFull1 = firstImage.bitmap.getHeight();

               int W2 = this.secondImage.bitmap.getWidth();
               int H2 = this.secondImage.bitmap.getHeight();
               int H0 = H2;   // Set BMP height to height of second image, so face detail is not lost.
               float scale1 = (float) H0 / heightFull1;
               int W1 = (int) (widthFull1 * scale1);
               this.outWidth = W1 + W2;
               this.outHeight = H0;
               break;
            default:
               break;
         }
      }

      // An unknown outputLayout leaves both sizes at 0, which createBitmap rejects with
      // IllegalArgumentException.
      final Bitmap output = Bitmap.createBitmap(this.outWidth, this.outHeight, Bitmap.Config.RGB_565);

      // A face map passed in is reused with its earlier mappings. Only a first run builds the
      // default mapping from the first image's face count.
      if (faceMap == null) {
         faceMap = new FaceMapping();
         faceMap.initDefault(firstImage.faceCount, imageCount);
      }

      Bitmap firstBitmap = firstImage.bitmap;
      Bitmap secondBitmap = (imageCount == 2)
              ? secondImage.bitmap
              : null;

      // secondBitmap is null unless the second image takes part. The mappings go across as a flat
      // int array plus their count.
      final int outCode = ActivityEditor.ncproc(firstBitmap, secondBitmap, imageCount, output,
            outputLayout, faceMap.toIntArray(), faceMap.mappings.size());
      reportNativeCall("ndkncproc", outCode);

      // Codes -7058 to -7000 inclusive log the mapping, image count and face counts. The output
      // bitmap is still returned.
      if (outCode >= -7058 && outCode <= -7000) {
         String tmp = faceMap.serialize()
                 + imageCount + ";"
                 + firstImage.faceCount + ";";
         if (imageCount == 2) {
            tmp += secondImage.faceCount + ";";
         }

         reportStatus(tmp);
      }
      return output;
   }

   @Override
   protected final void onCancelled(Bitmap result) {
      // Stopping the timer keeps the progress dialog from appearing after cancellation.
      timer.cancel();

      final ActivityEditor a = editorRef.get();
      if (a != null) {
         a.dismissProgress();
      }
   }

   @Override
   protected final void onPostExecute(Bitmap result) {
      super.onPostExecute(result);
      timer.cancel();

      if (isCancelled()) {
         return;
      }

      // The activity may already be gone. The result is then dropped and only logged.
      final ActivityEditor a = editorRef.get();
      if (a != null) {
         a.dismissProgress();
         a.onImageProcessed(result, faceMap);
      } else {
         reportStatusValue("ActivityNull", 0);
      }
   }

   public FaceSwapTask(ActivityEditor a) {
      editorRef = new WeakReference<ActivityEditor>(a);
   }

   @Override
   protected final void onPreExecute() {
      super.onPreExecute();
      timer.start();
   }

   private void reportStatus(String str) {
      reportStatusValue(str, 0);
   }

   /**
    * Nothing is logged after cancellation or once the activity has been collected.
    */
   private void reportStatusValue(String str, Integer val) {
      if (isCancelled()) {
         return;
      }

      ActivityEditor a = editorRef.get();
      if (a != null) {
         FaceSwapApp.logEvent(tag, str, val, a);
      }
   }

   private void reportNativeCall(String funcname, int errcode) {
      // Error code 0 means success and is not logged.
      if (isCancelled() || errcode == 0) {
         return;
      }

      ActivityEditor a = editorRef.get();
      if (a != null) {
         FaceSwapApp.logMessage("NativeCall", funcname + ":" + errcode, a);
      }
   }
}
