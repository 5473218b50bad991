// Stand-in for the maker's vyslib library (not served): a decode status (BitmapLoader.OK = 1000 on success) and its bitmap.
package com.brirato.vyslib;

import android.graphics.Bitmap;

public class BitmapResult
{
	public int status;
	public Bitmap bitmap;

	BitmapResult(int status, Bitmap bitmap)
	{
		this.status = status;
		this.bitmap = bitmap;
	}
}
