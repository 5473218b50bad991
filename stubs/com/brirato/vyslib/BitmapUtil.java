// Stand-in for the maker's vyslib library (not served): bitmap checks and decodes (files via BitmapLoader).
package com.brirato.vyslib;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Rect;

public class BitmapUtil
{
	public static BitmapResult decodeFile(String path, Rect region, int maxPixels, int maxBytes, Point fitSize, boolean mutable, Bitmap.Config config)
	{
		return BitmapLoader.loadRegion(path, region, maxPixels, maxBytes, fitSize, mutable, config);
	}

	public static int checkImage(String path)
	{
		return BitmapLoader.probe(path, new BitmapFactory.Options());
	}

	public static Bitmap decodeResource(Resources res, int id, int w, int h, Bitmap.Config config)
	{
		try
		{
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			BitmapFactory.decodeResource(res, id, o);
			if (o.outWidth <= 0 || o.outHeight <= 0) return null;
			o.inJustDecodeBounds = false;
			o.inSampleSize = BitmapLoader.sampleToCover(o.outWidth, o.outHeight, w, h);
			o.inPreferredConfig = config;
			return BitmapFactory.decodeResource(res, id, o);
		}
		catch (OutOfMemoryError | RuntimeException e)
		{
			return null;
		}
	}
}
