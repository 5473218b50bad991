/*
 * Shows a grid of face bitmaps in a dialog so the user can pick one. newInstance stores the host
 * activity as the static listener and packs the title, ids, bitmaps and grid settings into the
 * fragment arguments. onCreateDialog rebuilds everything from those arguments and wires the grid,
 * a flip button and a cancel button to listener classes that receive this fragment. The host
 * activity must implement ItemSelectedListener, or creation fails.
 */
package com.brirato.faceswap;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;

import com.khiemvx.apps.swapfacefunny.R;

import java.util.Arrays;

public final class FaceChooserDialog extends DialogFragment {

   /**
    * Static, so it is shared by every instance and outlives the fragment; clearListener drops the
    * reference to the activity.
    */
   static ItemSelectedListener listener;
   public static void clearListener() {
      listener = null;
   }

   public static FaceChooserDialog newInstance(Activity a,
         Bitmap[] bitmaps,
         String title,
         int imageId,
         int faceId) {
      return FaceChooserDialog.createFragment(a, bitmaps, title, imageId, faceId);
   }

   private static FaceChooserDialog createFragment(Activity a,
         Bitmap[] bitmaps,
         String title,
         int imageId,
         int faceId) {
      try {
         // A host that doesn't implement ItemSelectedListener is rejected here with a
         // ClassCastException naming the activity.
         listener = (ItemSelectedListener) a;
      } catch (ClassCastException e) {
         throw new ClassCastException(a.toString()
               + " must implement ItemSelectedListener");
      }

      FaceChooserDialog f = new FaceChooserDialog();
      Bundle args = new Bundle();
      args.putInt("imageid", imageId);
      args.putInt("faceid", faceId);
      args.putString("dialogtitle", title);
      args.putParcelableArray("images", bitmaps);
      // The values stored here (3 columns, 100 dp) take precedence over the fallbacks read in
      // onCreateDialog (3 and 150).
      args.putInt("nCols", 3);
      args.putInt("gridSizeDP", 100);

      f.setArguments(args);

      return f;
   }

   @Override
   public final View onCreateView(LayoutInflater inflater,
         ViewGroup container,
         Bundle savedInstanceState) {
      // getDialog() is the dialog built in onCreateDialog; its window is sized to wrap its content
      // instead of filling the screen.
      getDialog().getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT);

      return super.onCreateView(inflater, container, savedInstanceState);
   }

   @Override
   public final Dialog onCreateDialog(Bundle savedInstanceState) {
      AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
      String title = getArguments().getString("dialogtitle");
      int imageId = getArguments().getInt("imageid", 0);
      int faceId = getArguments().getInt("faceid", 0);
      int nCols = getArguments().getInt("nCols", 3);
      int gridSizeDP = getArguments().getInt("gridSizeDP", 150);
      // Restored from a parcel the array is a Parcelable[], so its items are copied into a Bitmap[].
      Parcelable[] images = getArguments().getParcelableArray("images");
      Bitmap[] bitmaps = Arrays.copyOf(images, images.length, Bitmap[].class);

      LayoutInflater inflater = getActivity().getLayoutInflater();
      View view = inflater.inflate(R.layout.dialog_facechooser, null);
      builder.setView(view);

      FaceGridAdapter adapter =
            new FaceGridAdapter(getActivity(), bitmaps, gridSizeDP);
      GridView gridView = view.findViewById(R.id.grid_view_faces);
      Button b=view.findViewById(R.id.buttonFlip);
      // The flip listener and the grid's item listener get the same adapter instance, so both see
      // the same flipped state.
      b.setOnClickListener(new FlipClickListener(this,adapter,gridView));
      gridView.setNumColumns(nCols);
      gridView.setAdapter(adapter);
      // imageId and faceId from the arguments go with each grid click to the item listener.
      gridView.setOnItemClickListener(new GridItemClickListener(this,adapter,imageId,faceId));
      builder.setTitle(title)
            .setNegativeButton(R.string.dialog_btn_cancel,
            new DismissClickListener(this));
      return builder.create();
   }
}
