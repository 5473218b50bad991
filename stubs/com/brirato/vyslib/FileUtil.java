// Stand-in for the maker's vyslib library (not served): asset listing and file copies (0 = success).
package com.brirato.vyslib;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FileUtil
{
	public static final int NO_SOURCE = 1, IO_ERROR = 2;

	public static String[] listAssets(String dir, String suffix, Context c)
	{
		try
		{
			String[] names = c.getAssets().list(dir);
			if (names == null) return null;
			List<String> out = new ArrayList<String>();
			for (String n : names)
				if (suffix == null || n.endsWith(suffix)) out.add(n);
			Collections.sort(out);
			String prefix = (dir == null || dir.isEmpty()) ? "" : dir + "/";
			for (int i = 0; i < out.size(); i++) out.set(i, prefix + out.get(i));
			return out.toArray(new String[0]);
		}
		catch (IOException e)
		{
			return null;
		}
	}

	public static int copyAsset(String assetPath, String destPath, Context c)
	{
		InputStream in;
		try
		{
			in = c.getAssets().open(assetPath);
		}
		catch (IOException e)
		{
			return NO_SOURCE;
		}
		return copy(in, new File(destPath));
	}

	public static int copyFile(File src, File dst)
	{
		if (src == null || !src.isFile()) return NO_SOURCE;
		try
		{
			return copy(new FileInputStream(src), dst);
		}
		catch (IOException e)
		{
			return NO_SOURCE;
		}
	}

	/** Copies in to dst and closes in; a partial dst is deleted on failure. */
	static int copy(InputStream in, File dst)
	{
		try (InputStream is = in; OutputStream os = new FileOutputStream(dst))
		{
			byte[] buf = new byte[16384];
			for (int n; (n = is.read(buf)) > 0;) os.write(buf, 0, n);
			return 0;
		}
		catch (IOException e)
		{
			dst.delete();
			return IO_ERROR;
		}
	}
}
