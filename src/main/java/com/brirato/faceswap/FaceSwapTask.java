package com.brirato.faceswap;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.CountDownTimer;

import java.lang.ref.WeakReference;

/**
 * Loads the source image and, when swapMode is 2, the target image. It hands them to the native
 * side and renders one output bitmap. Fields are set before execute(), and timer must be non-null
 * because onPreExecute starts it.
 */
final class FaceSwapTask extends AsyncTask<Object, Object, Bitmap> {
   int targetWidth;
   int targetHeight;

   ImageWithFaces sourceImage;
   ImageWithFaces targetImage;
   int swapMode; // 2 when the target image takes part
   int layoutMode; // 0 source only, 1 target only, 2 and 3 both images side by side

   FaceMapping swapHistory;
   CountDownTimer timer;

   private int outWidth;
   private int outHeight;

   private final String tag = "ActivityEditorThead";
   final WeakReference<ActivityEditor> editorRef;

   @Override
   protected final Bitmap doInBackground(Object[] params) {
      if (sourceImage == null) {
         reportStatus("imagesin_null");
         return null;
      }

      /*
       * Use a lower resolution when both images are combined into one output.
       */
      if(layoutMode>1) {
         // Both images share one output, so each load is capped at 66% of the requested size. For
         // example, 1000x800 becomes 660x528.
         targetWidth = (int) (.66f * targetWidth);
         targetHeight = (int) (.66f * targetHeight);
      }
      /*
       * Source image: load bitmap and face points
       */
      if (!sourceImage.isLoaded()) {
         // Status 1000 is success, and points and thumbnail are loaded only after it. Any failure
         // is logged and falls through; a null bitmap ends the task below.
         final int out = sourceImage.loadBitmap(targetWidth, targetHeight, Bitmap.Config.RGB_565, true);
         if (out == 1000) {
            if (isCancelled()) {
               return null;
            }

            final int o2 = sourceImage.readPoints();
            if (o2 == 0) {
               if (isCancelled()) {
                  return null;
               }
               final int o3 = sourceImage.loadThumbnail();
               if (o3 != 0) {
                  reportStatusValue("LoadThumb1:" + Integer.toString(o3), o3);
               }
            } else {
               reportStatusValue("LoadPts1:" + Integer.toString(o2), o2);
            }
         } else {
            reportStatusValue("LoadBMP1:" + Integer.toString(out), out);
         }

         if (isCancelled()) {
            return null;
         }

         // A failed load leaves bitmap null. Stop here, before the native call and the size switch
         // dereference it.
         if (sourceImage.bitmap == null) {
            return null;
         }

         // Slot 0 is the source and slot 1 the target. Only a nonzero native result is logged.
         final int n0 = ActivityEditor.ncsetsrc(0,
               sourceImage.bitmap,
               sourceImage.faceCount,
               sourceImage.getPointsArray());
         reportNativeCall("ndksetsrc1", n0);
      }

      if (isCancelled()) {
         return null;
      }

      /*
       * Target image: load bitmap and face points
       */
      if (swapMode == 2) {
         // An image that is already loaded is not reloaded or sent to the native side again.
         if (!targetImage.isLoaded()) {
            final int out = targetImage.loadBitmap(targetWidth, targetHeight, Bitmap.Config.RGB_565, true);
            if (out == 1000) {
               if (isCancelled()) {
                  return null;
               }

               final int o2 = targetImage.readPoints();
               if (o2 == 0) {
                  if (isCancelled()) {
                     return null;
                  }
                  final int o3 = targetImage.loadThumbnail();
                  if (o3 != 0) {
                     reportStatusValue("LoadThumb2:" + Integer.toString(o3), o3);
                  }
               } else {
                  reportStatusValue("LoadPts2:" + Integer.toString(o2), o2);
               }
            } else {
               reportStatusValue("LoadBMP2:" + Integer.toString(out), out);
            }

            if (isCancelled()) {
               return null;
            }

            if (targetImage.bitmap == null) {
               return null;
            }

            final int n0 = ActivityEditor.ncsetsrc(1,
                  targetImage.bitmap,
                  targetImage.faceCount,
                  targetImage.getPointsArray());
            reportNativeCall("ndksetsrc2", n0);
         }
      }

      if (isCancelled()) {
         return null;
      }

      /*
       * Output size depends on the layout
       */
      if (!isCancelled()) {
         // Layouts 1 and 3 read targetImage.bitmap, so they need a loaded target image.
         switch (layoutMode) {
            case 0:
               this.outWidth = this.sourceImage.bitmap.getWidth();
               this.outHeight = sourceImage.bitmap.getHeight();
               break;
            case 1:
               this.outWidth = this.targetImage.bitmap.getWidth();
               this.outHeight = this.targetImage.bitmap.getHeight();
               break;
            // The source keeps its full height and the target is scaled to it, side by side. For
            // example, source 600x800 and target 400x500 give scale 1.6, target width 640 and
            // output 1240x800.
            case 2:
               int widthFull = sourceImage.bitmap.getWidth();
               int heightFull = sourceImage.bitmap.getHeight();
               this.outHeight = heightFull;   // Set BMP height to height of source image, so face detail is not lost.

               int thumbHeightFull = this.targetImage.bitmap.getHeight();
               int heightThumb = this.outHeight;
               float scale = (float) heightThumb / (float) thumbHeightFull;
               int widthThumb = (int) (this.targetImage.bitmap.getWidth() * scale);
               this.outWidth = widthFull + widthThumb;
               break;
            // The target keeps its full height and the source is scaled to match. For example,
            // source 600x800 and target 400x500 give scale 0.625, source width 375 and output
            // 775x500.
            case 3:
               int widthFull1 = sourceImage.bitmap.getWidth();
               int heightFull1 = sourceImage.bitmap.getHeight();

               int W2 = this.targetImage.bitmap.getWidth();
               int H2 = this.targetImage.bitmap.getHeight();
               int H0 = H2;   // Set BMP height to height of target image, so face detail is not lost.
               float scale1 = (float) H0 / (float) heightFull1;
               int W1 = (int) (widthFull1 * scale1);
               this.outWidth = W1 + W2;
               this.outHeight = H0;
               break;
            default:
               break;
         }
      }

      // An unknown layoutMode leaves both sizes at 0, which createBitmap rejects with
      // IllegalArgumentException.
      final Bitmap Bout = Bitmap.createBitmap(this.outWidth, this.outHeight, Bitmap.Config.RGB_565);

      // A history passed in is reused with its earlier mappings. Only a first run builds the
      // default mapping from the source face count.
      if (swapHistory == null) {
         swapHistory = new FaceMapping();
         swapHistory.initDefault(sourceImage.faceCount, swapMode);
      }

      Bitmap B1 = sourceImage.bitmap;
      Bitmap B2 = (swapMode == 2)
              ? targetImage.bitmap
              : null;

      // B2 is null unless the target takes part. The mappings go across as a flat int array plus
      // their count.
      final int outCode = ActivityEditor.ncproc(B1, B2, swapMode, Bout,
            layoutMode, swapHistory.toIntArray(), swapHistory.mappings.size());
      reportNativeCall("ndkncproc", outCode);

      // Codes -7058 to -7000 inclusive log the mapping, swap mode and face counts. The output
      // bitmap is still returned.
      if (outCode >= -7058 && outCode <= -7000) {
         String tmp = swapHistory.serialize()
                 + swapMode + ";"
                 + sourceImage.faceCount + ";";
         if (swapMode == 2) {
            tmp += targetImage.faceCount + ";";
         }

         reportStatus(tmp);
      }
      return Bout;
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
         a.onImageProcessed(result, swapHistory);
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
