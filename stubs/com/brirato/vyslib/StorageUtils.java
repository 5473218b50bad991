// Stand-in for the maker's vyslib library (not served): new picture files in the public Pictures folder.
package com.brirato.vyslib;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class StorageUtils
{
	public static File createPictureFile(Context c, String appName)
	{
		File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), appName);
		if (!StorageUtil.ensureDir(dir)) return null;
		String base = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
		File f = new File(dir, base + ".jpg");
		for (int i = 1; f.exists(); i++) f = new File(dir, base + "_" + i + ".jpg");
		return f;
	}
}
