// Stand-in for the maker's vyslib library (not served): a BitmapDrawable the editor view shows.
package com.brirato.vyslib.image.drawable;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

public class BitmapWrapperDrawable extends BitmapDrawable
{
	public BitmapWrapperDrawable(Resources res, Bitmap b)
	{
		super(res, b);
	}
}
