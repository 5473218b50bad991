// Stand-in for the maker's vyslib library (not served): sized, sampled bitmap decoding from files.
package com.brirato.vyslib;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Point;
import android.graphics.Rect;

import java.io.File;

public class BitmapLoader
{
	public static final int OK = 1000, NO_FILE = 1001, BAD_IMAGE = 1002, BAD_REGION = 1003, NO_MEMORY = 1004;

	/** Bounds decode into o; returns OK, NO_FILE or BAD_IMAGE. */
	static int probe(String path, BitmapFactory.Options o)
	{
		if (path == null || !new File(path).isFile()) return NO_FILE;
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, o);
		o.inJustDecodeBounds = false;
		return (o.outWidth > 0 && o.outHeight > 0) ? OK : BAD_IMAGE;
	}

	/** Largest power-of-two sample that keeps both sides at least fw x fh (1 when no fit is given). */
	static int sampleToCover(int w, int h, int fw, int fh)
	{
		int s = 1;
		if (fw > 0 && fh > 0) while (w / (s * 2) >= fw && h / (s * 2) >= fh) s *= 2;
		return s;
	}

	public static Point getImageSize(String path)
	{
		BitmapFactory.Options o = new BitmapFactory.Options();
		return probe(path, o) == OK ? new Point(o.outWidth, o.outHeight) : new Point(-1, -1);
	}

	static int bytesPerPixel(Bitmap.Config c)
	{
		if (c == Bitmap.Config.ALPHA_8) return 1;
		if (c == Bitmap.Config.RGB_565 || c == Bitmap.Config.ARGB_4444) return 2;
		if (c == Bitmap.Config.RGBA_F16) return 8;
		return 4;
	}

	public static BitmapResult loadRegion(String path, Rect region, int maxPixels, int maxBytes, Point fitSize, Boolean mutable, Bitmap.Config config)
	{
		BitmapFactory.Options o = new BitmapFactory.Options();
		int st = probe(path, o);
		if (st != OK) return new BitmapResult(st, null);
		Rect r = new Rect(0, 0, o.outWidth, o.outHeight);
		if (region != null && !r.intersect(region)) return new BitmapResult(BAD_REGION, null);
		if (r.isEmpty()) return new BitmapResult(BAD_REGION, null);
		boolean mut = Boolean.TRUE.equals(mutable);
		Bitmap.Config cfg = config != null ? config : Bitmap.Config.ARGB_8888;
		long limit = maxPixels > 0 ? maxPixels : Long.MAX_VALUE;
		if (maxBytes > 0) limit = Math.min(limit, maxBytes / bytesPerPixel(cfg));
		int w = r.width(), h = r.height();
		int s = fitSize != null ? sampleToCover(w, h, fitSize.x, fitSize.y) : 1;
		while ((long) (w / (s * 2)) * (h / (s * 2)) >= limit && w / (s * 2) > 0 && h / (s * 2) > 0) s *= 2;
		o.inSampleSize = s;
		o.inPreferredConfig = cfg;
		o.inMutable = mut;
		Bitmap b = null;
		try
		{
			if (region == null) b = BitmapFactory.decodeFile(path, o);
			else
			{
				BitmapRegionDecoder d = BitmapRegionDecoder.newInstance(path, false);
				try
				{
					b = d.decodeRegion(r, o);
				}
				finally
				{
					d.recycle();
				}
			}
			if (b == null) return new BitmapResult(BAD_IMAGE, null);
			long px = (long) b.getWidth() * b.getHeight();
			if (px > limit)
			{
				double f = Math.sqrt((double) limit / px);
				Bitmap sc = Bitmap.createScaledBitmap(b, Math.max(1, (int) (b.getWidth() * f)), Math.max(1, (int) (b.getHeight() * f)), true);
				if (sc != b) b.recycle();
				b = sc;
			}
			if (b.getConfig() != cfg || (mut && !b.isMutable()))
			{
				Bitmap c = b.copy(cfg, mut);
				b.recycle();
				if (c == null) return new BitmapResult(NO_MEMORY, null);
				b = c;
			}
			return new BitmapResult(OK, b);
		}
		catch (OutOfMemoryError e)
		{
			if (b != null) b.recycle();
			return new BitmapResult(NO_MEMORY, null);
		}
		catch (Exception e)
		{
			if (b != null) b.recycle();
			return new BitmapResult(BAD_IMAGE, null);
		}
	}
}
