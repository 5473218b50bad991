// Stand-in for the maker's vyslib library (not served): pick one of the app's asset images.
package com.brirato.vyslib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

public class ImagePickerDialog extends DialogFragment
{
	private static ImagePickerListener listener;
	private Bitmap[] thumbs;

	public static ImagePickerDialog newInstance(ImagePickerListener l, String[] assetPaths, String title, int requestCode)
	{
		listener = l;
		Bundle b = new Bundle();
		b.putStringArray("paths", assetPaths);
		b.putString("title", title);
		b.putInt("code", requestCode);
		ImagePickerDialog d = new ImagePickerDialog();
		d.setArguments(b);
		return d;
	}

	public static void release()
	{
		listener = null;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		final Activity a = getActivity();
		String[] p = getArguments().getStringArray("paths");
		final String[] paths = p != null ? p : new String[0];
		final int code = getArguments().getInt("code");
		final int rowPx = (int) AppUtil.dpToPx(120, a.getResources());
		thumbs = new Bitmap[paths.length];
		BaseAdapter adapter = new BaseAdapter()
		{
			public int getCount() { return paths.length; }
			public Object getItem(int i) { return paths[i]; }
			public long getItemId(int i) { return i; }
			public View getView(int i, View v, ViewGroup parent)
			{
				ImageView iv = v instanceof ImageView ? (ImageView) v : new ImageView(a);
				iv.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rowPx));
				iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
				iv.setPadding(8, 8, 8, 8);
				if (thumbs[i] == null) thumbs[i] = thumb(a, paths[i]);
				iv.setImageBitmap(thumbs[i]);
				return iv;
			}
		};
		DialogInterface.OnClickListener pick = new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface d, int which)
			{
				if (listener != null) listener.onImagePicked(which, code);
			}
		};
		return new AlertDialog.Builder(a).setTitle(getArguments().getString("title")).setAdapter(adapter, pick)
				.setNegativeButton(android.R.string.cancel, null).create();
	}

	/** The asset decoded sampled down to about 200 px. */
	private static Bitmap thumb(Activity a, String path)
	{
		BitmapFactory.Options o = new BitmapFactory.Options();
		try
		{
			try (InputStream in = a.getAssets().open(path))
			{
				o.inJustDecodeBounds = true;
				BitmapFactory.decodeStream(in, null, o);
			}
			o.inJustDecodeBounds = false;
			o.inSampleSize = BitmapLoader.sampleToCover(o.outWidth, o.outHeight, 200, 200);
			try (InputStream in = a.getAssets().open(path))
			{
				return BitmapFactory.decodeStream(in, null, o);
			}
		}
		catch (IOException | OutOfMemoryError e)
		{
			return null;
		}
	}
}
