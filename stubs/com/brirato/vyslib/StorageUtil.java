// Stand-in for the maker's vyslib library (not served): the app's private working folders.
package com.brirato.vyslib;

import android.content.Context;

import java.io.File;

public class StorageUtil
{
	static boolean ensureDir(File d)
	{
		return d.isDirectory() || d.mkdirs();
	}

	public static File getAppDir(String name, Context c)
	{
		for (File base : new File[] { c.getExternalFilesDir(null), c.getFilesDir() })
		{
			if (base == null) continue;
			File d = new File(base, name);
			if (ensureDir(d)) return d;
		}
		return null;
	}
}
