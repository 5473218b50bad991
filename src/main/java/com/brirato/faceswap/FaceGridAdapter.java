/*
 * Supplies square ImageViews for the face chooser grid, one per bitmap, with an edge set in dp.
 * When flipped is set, each bitmap is mirrored horizontally and scaled to fit through an image
 * matrix; otherwise FIT_CENTER scaling is used.
 */
package com.brirato.faceswap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.brirato.vyslib.DeviceInfo;

public final class FaceGridAdapter extends BaseAdapter {
  private Context context;
  private Bitmap[] bitmaps;
  private int faceSizeDp;

  boolean flipped;

  public FaceGridAdapter(Context c, Bitmap[] bit, int sizeDp) {
     context = c;
     bitmaps = bit;
     flipped = false;
     faceSizeDp = sizeDp;
  }

  @Override
  public final int getCount() {
    // A null array gives an empty grid.
    return bitmaps == null ? 0 : bitmaps.length;
  }

  @Override
  public final Object getItem(int p1) {
    return null;
  }

  @Override
  public final long getItemId(int p1) {
    return 0;
  }

  // create a new ImageView for each item referenced by the Adapter
  @Override
  public final View getView(int position, View convertView, ViewGroup parent) {
    ImageView imageView;
    // Edge length in pixels converted from dp; it also sets the fit box for the flipped matrix.
    int edgepx = (int)DeviceInfo.dpToPx(faceSizeDp, context.getResources());

    if (convertView == null) {
      // if it's not recycled, initialize some attributes
      imageView = new ImageView(context);
      imageView.setLayoutParams(new AbsListView.LayoutParams(edgepx, edgepx));
      imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
      imageView.setPadding(0,0,0,0);
    } else {
      imageView = (ImageView) convertView;
    }

    Bitmap b= bitmaps[position];
    if(flipped) {
    Matrix mx=new Matrix();
    imageView.setScaleType(ImageView.ScaleType.MATRIX);
    // Mirrors about x=0, shifts back by the width, then scales uniformly to fit the edge. For
    // example, a 200x100 bitmap with a 100 px edge gives sx 0.5, sy 1 and scale 0.5, so it is
    // drawn at 100x50.
    mx.setScale(-1,1);
    mx.postTranslate(b.getWidth(),0);

    float sx=(float)edgepx/b.getWidth();
    float sy=(float)edgepx/b.getHeight();
    float scale=(sx<sy)?sx:sy;
    mx.postScale(scale,scale);
    imageView.setImageMatrix(mx);
   }else{
        // A recycled view may still have MATRIX left over from a flipped pass, so the scale type
        // is reset here.
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        
   }
    imageView.setImageBitmap(b);
    return imageView;
  }
}
